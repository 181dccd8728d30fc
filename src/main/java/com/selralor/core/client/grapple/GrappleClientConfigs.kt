package com.selralor.core.client.grapple

import com.selralor.battlehud.client.config.LocalConfigManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The client grapple config store - one instance, one file. */
@Environment(EnvType.CLIENT)
object GrappleClientConfigs : LocalConfigManager("eclipse-core-client") {
    /**
     * The lambda supplies the all-defaults GrappleClientConfig.
     */
    val grapple = register(GrappleClientConfig::class.java, "grapple.json") { GrappleClientConfig() }

    /** The current values. */
    val cfg: GrappleClientConfig get() = grapple.config
}
