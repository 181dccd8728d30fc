/*
 * Draws a toggleable side panel that lists, for each active Pokémon on the side opposite the
 * player, its ability, held item, damage taken and up to four moves, all read from
 * BattleInfoStore. render first builds a list of Line rows, then measures them to size the panel
 * and place it at the right screen edge, and then draws each row. Nothing is drawn while open is
 * false, when there is no battle or player, or when the foe side has no active Pokémon.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import kotlin.math.roundToInt

/**
 * A toggleable overlay that shows everything we have revealed about the *active* opposing Pokémon:
 * Ability, Held Item, damage taken, and Moves.
 */
@Environment(EnvType.CLIENT)
object RevealedInfoPanel {
    /**
     * Marked volatile so that a change made by toggle on one thread is seen by the thread that
     * renders.
     */
    @Volatile var open: Boolean = false

    fun toggle() { open = !open }

    fun render(context: class_332, client: class_310, theme: BattleHudTheme, alpha: Float = 1f) {
        if (!open) return
        val battle = CobblemonClient.battle ?: return
        val player = client.field_1724 ?: return
        val playerUuid = player.method_5667() ?: return

        // The player's side is side1 when any of its actors has the player's UUID; otherwise side2
        // is assumed, and the foe side is whichever one remains.
        val ownSide = if (battle.side1.actors.any { it.uuid == playerUuid }) battle.side1 else battle.side2
        val foeSide = if (ownSide === battle.side1) battle.side2 else battle.side1
        val foes = foeSide.activeClientBattlePokemon.mapNotNull { it.battlePokemon }
        if (foes.isEmpty()) return

        val tr = client.field_1772
        val title = "Revealed Info"

        // A non-null moveId marks a move row, which gets a type icon and a 12-pixel indent; a
        // divider row draws a rule in place of text.
        data class Line(val text: String, val color: Int, val moveId: String? = null, val divider: Boolean = false)
        val lines = mutableListOf<Line>()
        foes.forEachIndexed { idx, foe ->
            if (idx > 0) lines += Line("", theme.dim, divider = true)
            lines += Line(foe.displayName.string, theme.accent)
            val ab = BattleInfoStore.abilityFor(foe.uuid)
            val item = BattleInfoStore.itemFor(foe.uuid)
            /**
             * An unknown ability or item shows as "?" in the dim color.
             */
            lines += Line("Ability: ${ab?.let { prettify(it) } ?: "?"}", if (ab != null) theme.text else theme.dim)
            lines += Line("Item: ${item?.let { prettify(it) } ?: "?"}", if (item != null) theme.text else theme.dim)
            if (BattleHudClientConfigs.cfg.damageTracker) {
                // The damage value is multiplied by 100 and rounded, so 0.746 becomes 75 and
                // lands in the top color band.
                val tookPct = (BattleInfoStore.damageTakenFor(foe.uuid) * 100).roundToInt()
                // A row is added only when the rounded value is above zero; for example, 0.42
                // becomes 42 and falls in the yellow band for 40 to 74.
                if (tookPct > 0) {
                    val col = when {
                        tookPct >= 75 -> 0xFFE08A8A.toInt()
                        tookPct >= 40 -> 0xFFFFD764.toInt()
                        else -> theme.text
                    }
                    lines += Line("Took: $tookPct%", col)
                }
            }
            val moves = BattleInfoStore.revealedMovesFor(foe.uuid)
            /**
             * There are always four move rows; an unrevealed slot shows "?" in the dim color with
             * a null moveId, so it gets no icon.
             */
            for (i in 0 until 4) {
                val m = moves.getOrNull(i)
                lines += Line(if (m != null) moveName(m) else "?", if (m != null) theme.text else theme.dim, moveId = m)
            }
        }

        val maxScreenW = client.method_22683().method_4486() - 8
        // Move rows count 12 extra pixels for the icon column, and the content width is capped so
        // that, with 12 pixels of padding, the panel fits within the screen width minus 8.
        val maxLineW = lines.maxOfOrNull { tr.method_1727(it.text) + (if (it.moveId != null) 12 else 0) } ?: 0
        val contentW = maxOf(maxLineW, tr.method_1727(title)).coerceAtMost(maxScreenW - 12)
        val w = contentW + 12
        // The height is a 16-pixel header, 10 pixels per row and a 4-pixel bottom margin; one foe
        // with seven rows gives 16 + 70 + 4 = 90.
        val h = 16 + lines.size * 10 + 4
        // The panel sits 4 pixels from the right edge and is centered vertically, but never closer
        // than 2 pixels to the left or top edge.
        val x = (client.method_22683().method_4486() - w - 4).coerceAtLeast(2)
        val y = ((client.method_22683().method_4502() - h) / 2).coerceAtLeast(2)

        BattleHudDraw.panel(context, x, y, w, h, theme, alpha, true)
        context.method_51433(tr, title, x + 6, y + 3, BattleHudDraw.withAlpha(theme.text, alpha), true)
        var ty = y + 14
        for (ln in lines) {
            if (ln.divider) {
                // A divider is a 1-pixel rule at 55% of the current alpha, and it still takes up a
                // full 10-pixel row.
                context.method_25294(x + 4, ty + 4, x + w - 4, ty + 5, BattleHudDraw.withAlpha(theme.borderHighlight, alpha * 0.55f))
                ty += 10
                continue
            }
            if (ln.moveId != null) {
                // If the move or its type cannot be resolved, the icon is skipped, but the text
                // keeps its 18-pixel offset.
                val elName = Moves.getByName(ln.moveId)?.elementalType?.name
                val et = elName?.let { ElementalTypes.get(it) }
                if (et != null) TypeIcon(x + 6f, ty - 1f, et, small = true, opacity = alpha).render(context)
                context.method_51433(tr, ln.text, x + 18, ty, BattleHudDraw.withAlpha(ln.color, alpha), true)
            } else {
                context.method_51433(tr, ln.text, x + 6, ty, BattleHudDraw.withAlpha(ln.color, alpha), true)
            }
            ty += 10
        }
    }

    /**
     * Uses prettify on the raw id when the move registry has no entry for it.
     */
    private fun moveName(id: String): String =
        Moves.getByName(id)?.displayName?.string ?: prettify(id)

    /**
     * Only the first character is upper-cased, so "leftovers" becomes "Leftovers"; an empty id is
     * returned unchanged.
     */
    private fun prettify(id: String): String =
        if (id.isEmpty()) id else id.get(0).uppercase() + id.substring(1)
}
