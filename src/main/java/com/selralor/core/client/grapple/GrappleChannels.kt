/*
 * Holds a protocol version and four grapple channel keys, each built from the shared NAMESPACE
 * plus its own path.
 */
package com.selralor.core.client.grapple

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960

@Environment(EnvType.CLIENT)
object GrappleChannels {

    const val PROTOCOL_VERSION = 2

    const val NAMESPACE = "eclipse_dungeon"

    /**
     * All four keys share NAMESPACE, so changing it renames every channel at once.
     */
    val HELLO: class_2960 = class_2960.method_60655(NAMESPACE, "grapple_hello")

    val START: class_2960 = class_2960.method_60655(NAMESPACE, "grapple_start")

    val END: class_2960 = class_2960.method_60655(NAMESPACE, "grapple_end")

    val RELEASE: class_2960 = class_2960.method_60655(NAMESPACE, "grapple_release")
}
