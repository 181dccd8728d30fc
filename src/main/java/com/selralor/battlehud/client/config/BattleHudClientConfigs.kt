/*
 * Registers a client config saved as client.json, with defaults from a fresh
 * BattleHudClientConfig, and maps its theme id to a theme.
 */
package com.selralor.battlehud.client.config

import com.selralor.battlehud.client.hud.BattleHudTheme
import com.selralor.battlehud.client.hud.BattleHudThemes

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object BattleHudClientConfigs : LocalConfigManager("eclipse-battle-hud") {

    val client = register(BattleHudClientConfig::class.java, "client.json") {
        BattleHudClientConfig()
    }

    /**
     * Custom getter, so client.config is re-read on every access rather than cached.
     */
    val cfg: BattleHudClientConfig get() = client.config

    fun theme(): BattleHudTheme {
        return BattleHudThemes.byId(cfg.theme)
    }
}
