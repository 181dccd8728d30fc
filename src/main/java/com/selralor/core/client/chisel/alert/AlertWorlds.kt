/*
 * Returns a key for the current world: "singleplayer:" plus a name read from the integrated server
 * when there is one, otherwise a lowercased string from method_1558, or "unknown".
 */
package com.selralor.core.client.chisel.alert

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import java.util.Locale

@Environment(EnvType.CLIENT)
object AlertWorlds {
    fun currentWorldKey(): String {
        val client = class_310.method_1551()
        val singleplayer = client.method_1576()
        if (singleplayer != null) {
            return "singleplayer:${singleplayer.method_27728().method_150()}"
        }
        return client.method_1558()?.field_3761?.lowercase(Locale.ROOT) ?: "unknown"
    }
}
