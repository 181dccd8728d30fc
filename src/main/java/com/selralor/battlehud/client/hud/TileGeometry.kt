package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.core.client.EclipseCoreClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

/**
 * The single source of truth for where every overlay draws.
 *
 * Each overlay can render on one of two layouts (decided by the
 * `battleInfoWindow` config option):
 *
 *  - *Stock layout*: a fixed column at the screen edges, 140x40 (condensed 128x28)
 *    tiles.
 *  - *Opaque-window layout*: detail windows whose heights depend on the window
 *    variant and on whether the stat-stage row is shown.
 */
@Environment(EnvType.CLIENT)
object TileGeometry {
    // Opaque-window layout dimensions.
    const val WINDOW_W = 140
    const val WINDOW_H = 40
    /** Window height with the stat-stage row shown. */
    const val WINDOW_H_EXTENDED = WINDOW_H + 24
    // Condensed window dimensions.
    const val CONDENSED_W = 128
    const val CONDENSED_H = 28
    /** Condensed window height with the stat-stage row shown. */
    const val CONDENSED_H_EXTENDED = CONDENSED_H + 15
    // Raid-boss window dimensions.
    const val RAID_BOSS_W = 140
    const val RAID_BOSS_H = 60
    /** Raid-boss window height when expanded. */
    const val RAID_BOSS_H_EXTENDED = 67
    /** Raid-boss window height when expanded while the shield is active. */
    const val RAID_BOSS_H_EXTENDED_SHIELD = 78
    // Horizontal placement shared by the stock layout and the opaque-window layout.
    const val HORIZONTAL_INSET = 12
    const val HORIZONTAL_SPACING = 4
    const val WINDOW_GAP = 4
    const val CONDENSED_GAP = 1
    // Party tab placement.
    const val PARTY_TAB_OVERHANG = 12
    const val PARTY_TAB_TOP = 2
    // Stock-layout constants (unscaled pixels).
    const val STOCK_TILE_W = 140
    const val STOCK_COMPACT_TILE_W = 128
    const val STOCK_TILE_H = 40
    const val STOCK_COMPACT_TILE_H = 28
    const val STOCK_V_SPACING = 40
    const val STOCK_COMPACT_V_SPACING = 30
    const val STOCK_VERTICAL_INSET = 10

    /** Whether the opaque-window layout is active. */
    val windowMode: Boolean get() = BattleHudClientConfigs.cfg.battleInfoWindow

    /** Whether this battle is the raid battle the client is currently in. */
    fun isRaidBattle(battle: ClientBattle): Boolean =
        EclipseCoreClient.isInRaidBattle &&
            EclipseCoreClient.currentRaidBattleId == battle.battleId

    /**
     * The opaque window geometry variants:
     *  - FULL: the standard 140-wide window.
     *  - CONDENSED: the 128-wide window used when a side has more than one
     *    pokemon (and for a raid's multi-actor party side).
     *  - RAID_BOSS: the opponent side's window in a raid.
     */
    enum class WindowVariant { FULL, CONDENSED, RAID_BOSS }

    fun variantFor(battle: ClientBattle, left: Boolean): WindowVariant {
        // In a raid, the opponent side's windows are the boss windows.
        val raid = isRaidBattle(battle)
        // Returning here means raid boss windows are never condensed, whatever the side size.
        if (raid && !left) return WindowVariant.RAID_BOSS
        val multi = battle.battleFormat.battleType.pokemonPerSide > 1 ||
            // Raid party windows stay compact when the side has several actors.
            (raid && left && battle.battleFormat.battleType.actorsPerSide > 1)
        return if (multi) WindowVariant.CONDENSED else WindowVariant.FULL
    }

    /** The vertical offset of the HP track inside a window of this side's variant. */
    fun hpTrackOffset(battle: ClientBattle, left: Boolean): Int {
        return when (variantFor(battle, left)) {
            WindowVariant.RAID_BOSS -> 26
            WindowVariant.CONDENSED -> 17
            WindowVariant.FULL -> 22
        }
    }

    fun windowWidth(variant: WindowVariant): Int = when (variant) {
        WindowVariant.RAID_BOSS -> RAID_BOSS_W
        WindowVariant.CONDENSED -> CONDENSED_W
        WindowVariant.FULL -> WINDOW_W
    }

    /** The gap between stacked windows — denser in condensed mode. */
    fun windowGap(variant: WindowVariant): Int =
        if (variant == WindowVariant.CONDENSED) CONDENSED_GAP else WINDOW_GAP

    /** A side's actives in on-screen top-to-bottom order; the opponent side is reversed. */
    fun orderedActives(battle: ClientBattle, left: Boolean): List<ActiveClientBattlePokemon> {
        val ownSide = BattleInfoOverlay.playerSide(battle)
        val side = if (left) ownSide
            else if (ownSide === battle.side1) battle.side2 else battle.side1
        val actives = side.activeClientBattlePokemon.toList()
        // Only the opponent side is reversed, so both indexing and ordinals follow the on-screen
        // order.
        return if (left) actives else actives.reversed()
    }

    /**
     * In a raid, with the raidHideAllyDetails option on, party windows of
     * pokemon not owned by the local player are forced collapsed.
     */
    fun forceCollapsed(active: ActiveClientBattlePokemon, left: Boolean): Boolean {
        if (!left) return false
        if (!EclipseCoreClient.isInRaidBattle) return false
        if (!BattleHudClientConfigs.cfg.raidHideAllyDetails) return false
        // With no local player, nothing is forced collapsed.
        val uuid = class_310.method_1551().field_1724?.method_5667() ?: return false
        // The pokemon's owner.
        val owner = runCatching { active.actor.uuid }.getOrNull()
        return owner != uuid
    }

    /**
     * Whether this pokemon's window shows its stat-stage row. Gated on the
     * statStages toggle; force-collapsed raid allies never expand.
     */
    fun expandedFor(active: ActiveClientBattlePokemon, left: Boolean): Boolean {
        if (!BattleHudClientConfigs.cfg.statStages) return false
        if (forceCollapsed(active, left)) return false
        // If pnx can't be read, the window stays collapsed.
        return runCatching { active.pnx }.getOrNull()
            ?.let(BattleWindowState::isExpanded) ?: false
    }

    fun windowHeight(battle: ClientBattle, active: ActiveClientBattlePokemon, left: Boolean): Int =
        when (variantFor(battle, left)) {
            WindowVariant.RAID_BOSS -> when {
                // The boss window only grows when expanded; the shield adds 11 more pixels on top
                // of the expanded height.
                !expandedFor(active, left) -> RAID_BOSS_H
                else -> if (RaidEventStore.shieldActive) RAID_BOSS_H_EXTENDED_SHIELD
                    else RAID_BOSS_H_EXTENDED
            }
            WindowVariant.CONDENSED -> if (expandedFor(active, left)) CONDENSED_H_EXTENDED else CONDENSED_H
            WindowVariant.FULL -> if (expandedFor(active, left)) WINDOW_H_EXTENDED else WINDOW_H
        }

    /** The y of the top-most window; lower when the pokemon count is shown. */
    fun stackTop(): Int = if (BattleHudClientConfigs.cfg.pokemonCount) 14 else 10

    /**
     * FULL, collapsed, stackTop 10, ordinal 2: 10 + 2*(40 + 4) = 98.
     */
    fun windowY(battle: ClientBattle, ordered: List<ActiveClientBattlePokemon>, ordinal: Int, left: Boolean): Int {
        // One gap per side, taken from the side's variant, so every window in a stack is spaced
        // the same.
        val gap = windowGap(variantFor(battle, left))
        var y = stackTop()
        // Each window above adds its own current height plus the gap.
        for (index in 0 until minOf(ordinal, ordered.size)) {
            y += windowHeight(battle, ordered[index], left) + gap
        }
        return y
    }

    /**
     * The bottom edge of this side's window stack. With no actives it is the
     * stack's top.
     */
    fun stackBottom(battle: ClientBattle, left: Boolean): Int {
        val ordered = orderedActives(battle, left)
        // An empty side has zero height, so its bottom is its top.
        if (ordered.isEmpty()) return stackTop()
        return windowY(battle, ordered, ordered.lastIndex, left) +
            windowHeight(battle, ordered.last(), left)
    }

    /**
     * The rect a pokemon's window or tile occupies, or null if the pokemon
     * isn't among its side's actives.
     */
    fun rectFor(battle: ClientBattle, active: ActiveClientBattlePokemon): TileRect? {
        // Anything not on the player's side is treated as the opponent's. If the pokemon is on
        // neither side, the lookup below fails and null is returned.
        val left = BattleInfoOverlay.playerSide(battle).activeClientBattlePokemon.any { it === active }
        val ordered = orderedActives(battle, left)
        val ordinal = ordered.indexOfFirst { it === active }.takeIf { it >= 0 } ?: return null
        return rectAt(battle, ordered, ordinal, left)
    }

    fun rectAt(
        battle: ClientBattle,
        ordered: List<ActiveClientBattlePokemon>,
        ordinal: Int,
        left: Boolean,
    ): TileRect {
        val active = ordered[ordinal]
        // xDisplacement is truncated toward zero.
        val x = active.xDisplacement.toInt()
        return if (windowMode) {
            val expanded = expandedFor(active, left)
            TileRect(
                x,
                windowY(battle, ordered, ordinal, left),
                windowWidth(variantFor(battle, left)),
                windowHeight(battle, active, left),
                expanded,
            )
        } else {
            // The stock layout picks compact sizing from pokemonPerSide alone; raid state and
            // actor count don't change the tile size.
            val compact = battle.battleFormat.battleType.pokemonPerSide > 1
            val w = if (compact) STOCK_COMPACT_TILE_W else STOCK_TILE_W
            val h = if (compact) STOCK_COMPACT_TILE_H else STOCK_TILE_H
            val spacing = if (compact) STOCK_COMPACT_V_SPACING else STOCK_V_SPACING
            // Multi-actor offset from the actor's showdown id digit; the
            // opponent side counts from its bottom-most position.
            val index = active.actorShowdownId[1].digitToInt()
            // Integer division pairs ids: 1 and 2 give 0, 3 and 4 give 10.
            val pnOffset = (index - 1) / 2 * 10
            // Compact, left, ordinal 1, id "p3": 10 + 1*30 + 10 = 50. On the opponent side with 2
            // actors per side, "p1" gets 10 and "p3" gets 0.
            val y = STOCK_VERTICAL_INSET + ordinal * spacing +
                if (left) pnOffset
                else (battle.battleFormat.battleType.actorsPerSide - 1) * 10 - pnOffset
            // Stock tiles have no stat-stage row, so they are never expanded.
            TileRect(x, y, w, h, false)
        }
    }

    /** A tile's on-screen rect (unscaled GUI pixels). */
    data class TileRect(val x: Int, val y: Int, val w: Int, val h: Int, val expanded: Boolean)
}
