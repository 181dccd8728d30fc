/*
 * Registers one client-side config entry named pokemon-tools.json under the eclipse-core-client
 * manager and exposes its current value.
 */
package com.selralor.core.client.chisel.config

import com.selralor.battlehud.client.config.LocalConfigManager
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ChiselConfigs : LocalConfigManager("eclipse-core-client") {
    val entry = register(ChiselConfig::class.java, "pokemon-tools.json") { ChiselConfig() }
    /**
     * This getter reads entry.config on every access, so callers always see what the entry holds
     * now.
     */
    val cfg: ChiselConfig get() = entry.config
}
