/*
 * Draws a popup panel next to the cursor for one hovered battle-log segment, keyed by the
 * segment's trimmed text. A move the name maps resolve is handed to the shared move tooltip.
 * Anything else goes through lookup, which builds coloured text lines from the name-to-id maps in
 * BattleLogManager, translated descriptions and the current client battle. render then sizes the
 * panel from those lines, keeps it on screen and draws it.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Hover popup for battle-log segments.
 *
 * Resolution order for a hovered segment:
 *  1. Move name → lookup against [BattleLogManager.moveIdsByName]. When the move
 *     resolves, render the full move panel via
 *     [BattleHudTooltips.renderMoveTooltipFromTemplate]. Otherwise fall through to
 *     the lookups below.
 *  2. Ability name → look up via Cobblemon's `cobblemon.ability.<id>.desc` lang key.
 *  3. Held-item name → look up via `cobblemon.held_item.<id>.desc`.
 *  4. A live Pokémon name → show its display name plus its effective type(s) and level.
 */
@Environment(EnvType.CLIENT)
object BattleLogHoverTooltip {

    fun render(
        context: class_332,
        tr: class_327,
        seg: BattleLogColorizer.Segment,
        mouseX: Int, mouseY: Int,
        screenW: Int, screenH: Int,
        alpha: Float = 1f
    ) {
        val theme = BattleHudClientConfigs.theme()
        // Move-name path: resolve the id first so a known move gets the full move panel.
        val name = seg.text.trim()
        val moveId = BattleLogManager.moveIdsByName[name]
        if (moveId != null) {
            // A throwing or null lookup is treated as an unknown move, so the segment still falls
            // through to the ability, item and Pokémon lookups below.
            val mt = try { Moves.getByName(moveId) } catch (_: Throwable) { null }
            if (mt != null) {
                BattleHudTooltips.renderMoveTooltipFromTemplate(
                    context, mt, null, null, null, mouseX, mouseY, alpha
                )
                return
            }
        }
        val lines = lookup(seg, theme)
        if (lines.isEmpty()) return
        // The panel width comes from the widest line, measured with the same renderer that draws
        // the text.
        var maxWidth = tr.method_1727(lines.first().first)
        for (line in lines.drop(1)) {
            val w = tr.method_1727(line.first); if (maxWidth < w) maxWidth = w
        }
        // Example: a widest line of 100 and three lines give a 112 by 38 panel. The 6 px left
        // inset and the 4 px top plus 10 px per line used below fit inside these sizes.
        val w = maxWidth + 12
        val h = lines.size * 10 + 8
        var tx = mouseX + 12
        var ty = mouseY - 4
        // The panel flips to the cursor's left when it would overflow the right edge. Example:
        // mouseX 400, w 112, screenW 450 gives 412 + 112 > 450, so tx becomes 276.
        if (tx + w > screenW) tx = mouseX - w - 12
        if (ty + h > screenH) ty = screenH - h - 4
        // This runs after the bottom clamp, so a panel taller than the screen stays pinned to the
        // top at 2.
        if (ty < 2) ty = 2
        val ms = context.method_51448()
        ms.method_22903()
        // The 400 depth offset applies only between these calls, and the finally block runs even
        // when drawing throws.
        ms.method_46416(0f, 0f, 400f)
        try {
            BattleHudDraw.panel(context, tx, ty, w, h, theme, alpha, false)
            var ly = ty + 4
            for (line in lines) {
                context.method_51433(tr, line.first, tx + 6, ly, BattleHudDraw.withAlpha(line.second, alpha), true)
                ly += 10
            }
        } finally {
            ms.method_22909()
        }
    }

    private fun lookup(
        seg: BattleLogColorizer.Segment,
        theme: BattleHudTheme
    ): List<Pair<String, Int>> {
        val name = seg.text.trim()
        // A blank or whitespace-only segment produces no lines, so render draws nothing.
        if (name.isBlank()) return emptyList()
        val lines = ArrayList<Pair<String, Int>>()
        // 1. Ability name?
        val abilityId = BattleLogManager.abilityIdsByName[name]
        if (abilityId != null) {
            lines += Pair(name, 0xFFFFD050.toInt())
            lines += Pair("Ability", theme.dim)
            // The filter drops a result that is blank or still begins with the key prefix. In that
            // case only the name and label lines are shown.
            val desc = try {
                class_2561.method_43471("cobblemon.ability.$abilityId.desc").string
                    .takeIf { it.isNotBlank() && !it.startsWith("cobblemon.") }
            } catch (_: Throwable) { null }
            if (desc != null) lines.addAll(wrap(theme, desc, 200))
            return lines
        }
        // 2. Held-item name?
        val itemId = BattleLogManager.itemIdsByName[name]
        if (itemId != null) {
            lines += Pair(name, 0xFFEC76B6.toInt())
            lines += Pair("Held item", theme.dim)
            val desc = try {
                class_2561.method_43471("cobblemon.held_item.$itemId.desc").string
                    .takeIf { it.isNotBlank() && !it.startsWith("cobblemon.") }
            } catch (_: Throwable) { null }
            if (desc != null) lines.addAll(wrap(theme, desc, 200))
            return lines
        }
        // 3. Pokémon display name among the active battlers?
        val battle: ClientBattle = CobblemonClient.battle
            ?: return emptyList()
        val pokemon = battle.sides.flatMap { it.activeClientBattlePokemon.toList() }
            .mapNotNull { it.battlePokemon }
        // When several active Pokémon share a display name, the first one in side order wins.
        val pk = pokemon.firstOrNull { it.displayName.string == name }
        if (pk != null) {
            lines += Pair(pk.displayName.string, seg.color)
            val (eff1, eff2) = EffectiveTypes.of(pk)
            val t1 = eff1.name
            val t2 = eff2?.name
            val typeLine = if (t2 != null) "$t1 / $t2" else t1
            lines += Pair("$typeLine • Lv ${pk.level}", theme.dim)
            return lines
        }
        // Reached with an empty list when nothing matched.
        return lines
    }

    /** Crude word-wrap so long ability/item descriptions don't render off-screen. */
    private fun wrap(theme: BattleHudTheme, text: String, maxWidth: Int): List<Pair<String, Int>> {
        val tr = class_310.method_1551().field_1772
        val out = ArrayList<Pair<String, Int>>()
        val sb = StringBuilder()
        for (word in text.split(" ")) {
            val next = if (sb.isEmpty()) word else "$sb $word"
            // Wrapping is greedy, one word at a time. A single word wider than maxWidth still gets
            // its own line, because the break happens only when sb already holds text.
            if (tr.method_1727(next) > maxWidth && sb.isNotEmpty()) {
                out += Pair(sb.toString(), theme.dim)
                sb.clear(); sb.append(word)
            } else {
                sb.clear(); sb.append(next)
            }
        }
        // Flushes the last partial line, so every word of the description ends up in the output.
        if (sb.isNotEmpty()) out += Pair(sb.toString(), theme.dim)
        return out
    }
}
