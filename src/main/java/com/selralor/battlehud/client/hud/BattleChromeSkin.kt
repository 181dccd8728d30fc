package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.gui.blitk
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1049
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587

/**
 * Battle-theme reskin of Cobblemon's battle menu chrome. Repaints the stock battle GUI art (Fight/Bag/
 * Pokemon/Run buttons, Back, the gimmick and triple-battle controls, the move boxes, the party/target
 * selectors) so the menu wears the player's battle theme instead of Cobblemon's defaults.
 *
 * It works by overriding the stock textures: ours are registered under the same resource ids
 * (`cobblemon:textures/gui/battle/...`), so every Cobblemon screen and blit that samples them picks the
 * themed art up with no per-widget mixins. Turning the skin off (or switching theme) re-applies, or
 * removes, the overrides on the next [ensure]. Gated by `battleChrome`.
 */
@Environment(EnvType.CLIENT)
object BattleChromeSkin {

    private const val ROOT = "textures/gui/battle_chrome"

    /**
     * Cobblemon battle textures that are themed per theme (one folder per theme id): cobblemon id
     * (minus prefix) to file under `<id>/`.
     */
    private val THEMED_OVERRIDES = mapOf(
        "battle_menu_fight" to "menu_fight",
        "battle_menu_bag" to "menu_bag",
        "battle_menu_switch" to "menu_switch",
        "battle_menu_run" to "menu_run",
        "battle_menu_forfeit" to "menu_forfeit",
        "party_select" to "party_select",
        "party_select_disabled" to "party_select_disabled",
        "target_select" to "target_select",
        "target_select_disabled" to "target_select_disabled",
    )

    /**
     * Theme-neutral overrides: every theme shares one copy in the `battle_chrome/` root.
     * Cobblemon id to file name on disk, applied like [THEMED_OVERRIDES].
     */
    private val SHARED_OVERRIDES = mapOf(
        "battle_move" to "move",
        "battle_move_overlay" to "move_overlay",
    )

    /**
     * Gimmick buttons drawn in our own chrome. Others keep the stock button via [drawGimmick]'s return.
     */
    private val GIMMICK_ART = setOf("mega", "max", "terastal", "zmove")

    /** The key last applied by [ensure]: the theme id, or `"off"`. */
    private var appliedKey: String? = null

    /**
     * This is read from the config on every access, so a toggle takes effect on the next ensure.
     */
    val enabled: Boolean get() = BattleHudClientConfigs.cfg.battleChrome

    /**
     * The themed-art folder: the theme id, or `blue` when `battleWindowThemeTint` is off.
     */
    private fun themeId(): String =
        if (BattleHudClientConfigs.cfg.battleWindowThemeTint) BattleHudClientConfigs.theme().id else "blue"

    /** A themed override's resource, in that theme's folder. */
    private fun ours(dir: String, name: String) =
        class_2960.method_60655("eclipse_battle_hud", "$ROOT/$dir/$name.png")

    /** A shared override's resource (root of `battle_chrome/`), see [SHARED_OVERRIDES]. */
    private fun oursShared(name: String) =
        class_2960.method_60655("eclipse_battle_hud", "$ROOT/$name.png")

    /**
     * This id must match Cobblemon's path exactly, or the override binds to an unused id and the
     * stock art stays.
     */
    private fun cobblemon(name: String) = class_2960.method_60655("cobblemon", "textures/gui/battle/$name.png")

    /**
     * Themed backdrop for a battle button while a cheer animates: `<id>/menu_cheer.png` of the
     * current theme folder.
     */
    @JvmStatic
    fun cheerTileTexture(): class_2960 = ours(themeId(), "menu_cheer")

    /**
     * Applies the overrides for the current theme, or restores stock when the skin is off.
     * Does nothing while the key is unchanged, so it can be called every frame and only touches the
     * texture manager on a change. Does nothing until the texture manager exists.
     */
    fun ensure() {
        // While the skin is off, the key is always "off", so theme changes are ignored until it is
        // re-enabled. While it is on, a theme change gives a new key and re-registers everything.
        val key = if (enabled) themeId() else "off"
        if (key == appliedKey) return
        val mc = class_310.method_1551()
        if (mc.field_1764 == null) return // texture manager not ready yet; retry on the next call
        if (enabled) apply(mc, key) else restore(mc)
        // The key is stored only after apply or restore has run, so the early return above leaves
        // it unchanged and the next call tries again.
        appliedKey = key
    }

    /** Drops the applied key so the next [ensure] applies the overrides again. */
    fun onResourceReload() {
        // Clearing the key makes the next ensure re-register the art even when the theme is
        // unchanged.
        appliedKey = null
    }

    /**
     * Registers our art over the stock ids, themed entries from [dir]'s folder. Each registration is
     * wrapped in its own `runCatching`, so a single failing override can't stop the rest of the loop.
     */
    private fun apply(mc: class_310, dir: String) {
        // Registering under a stock id replaces whatever was bound to that id, including the
        // previous theme's art.
        THEMED_OVERRIDES.forEach { (cb, mine) ->
            runCatching { mc.field_1764.method_4616(cobblemon(cb), class_1049(ours(dir, mine))) }
        }
        // Shared art comes from the root whatever the theme, but it is re-registered on every key
        // change as well.
        SHARED_OVERRIDES.forEach { (cb, mine) ->
            runCatching { mc.field_1764.method_4616(cobblemon(cb), class_1049(oursShared(mine))) }
        }
    }

    /** Removes the overrides, restoring the stock battle art for every overridden id. */
    private fun restore(mc: class_310) {
        (THEMED_OVERRIDES.keys + SHARED_OVERRIDES.keys).forEach {
            // Each id is released on its own, so one failure still lets the rest fall back to
            // stock.
            runCatching { mc.field_1764.method_4615(cobblemon(it)) }
        }
    }

    /** True while the battle chrome skin is enabled. */
    @JvmStatic
    fun shouldSkin(): Boolean = enabled

    /**
     * Blits the themed back button, faded by the HUD alpha ([HudAlpha.hud]).
     */
    @JvmStatic
    fun drawBack(matrices: class_4587, x: Float, y: Float, hovered: Boolean) {
        val tex = ours(themeId(), "back")
        // strip is idle | hovered (17 px tall each), drawn 28 px wide.
        val offset = if (hovered) 17 else 0
        // textureHeight 34 is the two 17 px cells, and vOffset picks the idle or hovered half.
        blitk(matrices, tex, x, y, height = 17, width = 28, vOffset = offset, textureHeight = 34, alpha = HudAlpha.hud())
    }

    /**
     * Blits the themed gimmick button and returns true. Returns false when the gimmick has no themed
     * art, so the caller falls back to the stock sprite. Each file stacks two 32 px tall, 36 px wide
     * cells, idle | active, drawn at half scale.
     */
    @JvmStatic
    fun drawGimmick(matrices: class_4587, gimmickId: String, x: Float, y: Float, active: Boolean): Boolean {
        // Returns before drawing anything, so the caller's stock sprite is the only one drawn.
        if (gimmickId !in GIMMICK_ART) return false
        val tex = ours(themeId(), "gimmick_$gimmickId")
        // For example, x = 10 becomes 20, which lands back at 10 once the 0.5 scale is applied.
        val ox = x * 2 // doubled to compensate for the half scale
        val oy = y * 2
        // textureHeight 64 holds the two 32 px cells, so offset 32 selects the lower, active cell.
        val offset = if (active) 32 else 0
        blitk(
            matrices, tex, ox, oy, height = 32, width = 36, vOffset = offset, textureHeight = 64,
            alpha = HudAlpha.hud(), scale = 0.5f
        )
        return true
    }

    /**
     * Blits the themed triple-battle shift button at half scale.
     */
    @JvmStatic
    fun drawShift(matrices: class_4587, x: Float, y: Float, hovered: Boolean) {
        val ox = x * 2
        val oy = y * 2
        val tex = ours(themeId(), "triple_battle_shift")
        // strip is idle | hovered (32 px tall each), 72 px wide.
        val offset = if (hovered) 32 else 0
        // At half scale this covers 36 by 16 px on screen.
        blitk(
            matrices, tex, ox, oy, height = 32, width = 72, vOffset = offset, textureHeight = 64,
            alpha = HudAlpha.hud(), scale = 0.5f
        )
    }
}
