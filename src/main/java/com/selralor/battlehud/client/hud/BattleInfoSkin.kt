/*
 * Rewrites a texture reference from the blue directory to the active theme's directory and
 * memoizes each result per theme.
 */
package com.selralor.battlehud.client.hud

import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960

@Environment(EnvType.CLIENT)
object BattleInfoSkin {
    private const val BASE_DIR = "/battle_info/blue/"
    private val cache = HashMap<String, class_2960>()

    fun themed(base: class_2960): class_2960 {
        if (!BattleHudClientConfigs.cfg.battleWindowThemeTint) {
            return base
        }
        val theme = BattleHudClientConfigs.theme()
        // The base textures already sit under BASE_DIR, so blue needs no rewrite.
        if (theme.id == "blue") {
            return base
        }
        // The key includes the theme id, so switching themes builds new entries. For example, red
        // turns "/battle_info/blue/x.png" into "/battle_info/red/x.png", while a path without
        // BASE_DIR stays unchanged.
        val key = theme.id + "|" + base.method_12832()
        return cache.getOrPut(key) {
            val namespace = base.method_12836()
            val path = base.method_12832()
            class_2960.method_60655(namespace, path.replace(BASE_DIR, "/battle_info/" + theme.id + "/"))
        }
    }
}
