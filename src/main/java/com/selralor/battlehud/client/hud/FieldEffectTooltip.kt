/*
 * Finds the description for a hovered field-strip chip and draws it as a small panel near the
 * cursor, with the chip label as a title line. The description is word-wrapped to 200 pixels, and
 * the panel is sized from the widest line and kept on screen. Chips whose id has no entry show no
 * bubble at all, so entries must be added to the map in lowercase. The shown code keeps no state
 * between calls.
 */
package com.selralor.battlehud.client.hud

import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import java.util.Locale

/**
 * Cursor bubble with a short description of the field chip currently
 * under the mouse.
 */
@Environment(EnvType.CLIENT)
object FieldEffectTooltip {

    /**
     * Per-effect descriptions, keyed by lowercase chip id.
     */
    private val DESCRIPTIONS: Map<String, String> = mapOf(
        // Weather.
        "raindance" to "Rain: Water moves x1.5, Fire moves x0.5, Thunder + Hurricane 100% accuracy. 5 turns (8 with Damp Rock).",
        "rain" to "Rain: Water moves x1.5, Fire moves x0.5, Thunder + Hurricane 100% accuracy. 5 turns (8 with Damp Rock).",
        "raining" to "Rain: Water moves x1.5, Fire moves x0.5, Thunder + Hurricane 100% accuracy. 5 turns (8 with Damp Rock).",
        "sunnyday" to "Sun: Fire moves x1.5, Water moves x0.5, Solar Beam skips charge. 5 turns (8 with Heat Rock).",
        "sun" to "Sun: Fire moves x1.5, Water moves x0.5, Solar Beam skips charge. 5 turns (8 with Heat Rock).",
        "sunny" to "Sun: Fire moves x1.5, Water moves x0.5, Solar Beam skips charge. 5 turns (8 with Heat Rock).",
        "harshsunlight" to "Sun: Fire x1.5, Water x0.5. 5 turns (8 with Heat Rock).",
        "sandstorm" to "Sandstorm: 1/16 HP/turn to non-Rock/Ground/Steel. SpD of Rock-types x1.5. 5 turns (8 with Smooth Rock).",
        "sand" to "Sandstorm: 1/16 HP/turn to non-Rock/Ground/Steel. SpD of Rock-types x1.5. 5 turns.",
        "hail" to "Hail: 1/16 HP/turn to non-Ice. Blizzard 100% accuracy. 5 turns (8 with Icy Rock).",
        "snow" to "Snow: Def of Ice-types x1.5. Blizzard 100% accuracy. 5 turns (8 with Icy Rock).",
        "snowscape" to "Snow: Def of Ice-types x1.5. Blizzard 100% accuracy. 5 turns (8 with Icy Rock).",
        "primordialsea" to "Heavy Rain: Water moves x1.5, Fire moves fail entirely. Lasts until the user (Kyogre-Primal) leaves the field.",
        "desolateland" to "Harsh Sun: Fire moves x1.5, Water moves fail entirely. Lasts until the user (Groudon-Primal) leaves the field.",
        "deltastream" to "Strong Winds: removes Flying-type weaknesses. Lasts until the user (Rayquaza-Mega) leaves the field.",
        // Terrain.
        "electricterrain" to "Electric Terrain: grounded mons immune to sleep. Electric moves x1.3. 5 turns (8 with Terrain Extender).",
        "grassyterrain" to "Grassy Terrain: grounded mons heal 1/16 HP/turn. Grass moves x1.3, Earthquake/Bulldoze/Magnitude x0.5. 5 turns (8 with Terrain Extender).",
        "mistyterrain" to "Misty Terrain: grounded mons immune to status + confusion. Dragon moves x0.5. 5 turns (8 with Terrain Extender).",
        "psychicterrain" to "Psychic Terrain: grounded mons immune to priority moves. Psychic moves x1.3. 5 turns (8 with Terrain Extender).",
        // Field modifiers.
        "trickroom" to "Trick Room: SLOWER pokemon move first. 5 turns total.",
        "wonderroom" to "Wonder Room: swaps Defence and SpDef of every pokemon. 5 turns total.",
        "magicroom" to "Magic Room: held item effects suppressed. 5 turns total.",
        "gravity" to "Gravity: Flying-types and Levitate grounded; -1 accuracy stage. 5 turns.",
        "tailwind" to "Tailwind: doubles the side's Speed. 4 turns (3 visible after the activation turn).",
        // Side conditions.
        "reflect" to "Reflect: halves physical damage taken by the side (1/3 in doubles). 5 turns (8 with Light Clay).",
        "lightscreen" to "Light Screen: halves special damage taken by the side (1/3 in doubles). 5 turns (8 with Light Clay).",
        "auroraveil" to "Aurora Veil: halves both physical and special damage. Requires hail/snow to set. 5 turns (8 with Light Clay).",
        "safeguard" to "Safeguard: protects the side from non-volatile status. 5 turns.",
        "mist" to "Mist: prevents stat drops on the side. 5 turns.",
        // Hazards.
        "stealthrock" to "Stealth Rock: damages switching-in foes from 6.25% to 50% of max HP based on Rock-type effectiveness.",
        "spikes" to "Spikes: damages grounded foes on switch-in. 1 layer = 1/8 HP, 2 = 1/6, 3 = 1/4.",
        "toxicspikes" to "Toxic Spikes: poisons grounded foes on switch-in. 2 layers = badly poisons. Cleared by Poison-types stepping on them.",
        "stickyweb" to "Sticky Web: -1 Speed on switch-in for grounded foes.",
        "stealthrocks" to "Stealth Rock: damages switching-in foes from 6.25% to 50% of max HP based on Rock-type effectiveness.",
        // Pseudo field chip.
        "turn" to "Current turn number (resets each battle).",
    )

    /**
     * Called each frame a chip is hovered; it measures, places and draws in that single pass.
     */
    fun render(
        context: class_332, tr: class_327,
        hit: FieldStripRenderer.ChipHit,
        mouseX: Int, mouseY: Int,
    ) {
        val theme = BattleHudClientConfigs.theme()
        val title = hit.label
        // Lowercasing with Locale.ROOT lets an id such as "RainDance" match "raindance" in any
        // locale. An unknown id returns before anything is drawn.
        val desc = DESCRIPTIONS[hit.id.lowercase(Locale.ROOT)] ?: return
        val maxWidth = 200
        val wrapped = wrap(tr, desc, maxWidth)
        // The title is added only for measuring, so the panel is wide enough for the label as well
        // as the description. The list is never empty, so first() cannot fail.
        val all = wrapped + listOf(title)
        var width = tr.method_1727(all.first())
        for (line in all.drop(1)) {
            val w = tr.method_1727(line)
            if (width < w) width = w
        }
        // Adds 6 pixels of padding on each side, matching the tx + 6 text offset below.
        val w = width + 12
        // Each line is 10 pixels tall, with one extra line for the title and 8 pixels of padding.
        // For example, 3 wrapped lines give a height of 48.
        val h = (wrapped.size + 1) * 10 + 8
        var tx = mouseX + 12
        var ty = mouseY + 10
        val mc = class_310.method_1551()
        // If the panel would pass the right edge minus 2 pixels, it moves to the cursor's left
        // side. For example, with a screen width of 320, mouseX 300 and w 150, tx starts at 312,
        // then becomes 168. The left edge is not clamped.
        if (tx + w > mc.method_22683().method_4486() - 2) tx = mc.method_22683().method_4486() - w - 2
        if (ty + h > mc.method_22683().method_4502() - 2) ty = mc.method_22683().method_4502() - h - 2
        // Applied after the bottom clamp, so a panel taller than the screen stays pinned 2 pixels
        // from the top.
        if (ty < 2) ty = 2
        // The same alpha fades the panel, title and text together.
        val alpha = HudAlpha.hud()

        val ms = context.method_51448()
        ms.method_22903()
        // The pose is shifted by 410 on the z axis, so the bubble draws in front of content drawn
        // at lower depth.
        ms.method_46416(0F, 0F, 410f)
        try {
            BattleHudDraw.panel(context, tx, ty, w, h, theme, alpha, false)
            context.method_51433(tr, title, tx + 6, ty + 4, BattleHudDraw.withAlpha(theme.accent, alpha), true)
            for ((i, line) in wrapped.withIndex()) {
                // Line i sits one row below the title, which is drawn at row 0.
                context.method_51433(tr, line, tx + 6, ty + 4 + (i + 1) * 10, BattleHudDraw.withAlpha(theme.text, alpha), true)
            }
        } finally {
            // Popping the pose in finally keeps the offset from leaking into later draws, even if
            // drawing throws.
            ms.method_22909()
        }
    }

    /**
     * Greedy wrapping: each word joins the current line while the measured width stays within
     * maxWidth; otherwise the line is emitted and the word starts a new one.
     */
    private fun wrap(tr: class_327, text: String, maxWidth: Int): List<String> {
        val out = ArrayList<String>()
        val sb = StringBuilder()
        for (word in text.split(' ')) {
            val candidate = if (sb.isEmpty()) word else "$sb $word"
            // The sb.isNotEmpty() check means a single word wider than maxWidth is kept whole on
            // its own line rather than looping or being split.
            if (tr.method_1727(candidate) > maxWidth && sb.isNotEmpty()) {
                out += sb.toString()
                sb.setLength(0)
                sb.append(word)
            } else {
                sb.setLength(0)
                sb.append(candidate)
            }
        }
        // Flushes the last line. For an empty text the list stays empty, and only the title is
        // drawn.
        if (sb.isNotEmpty()) out += sb.toString()
        return out
    }
}
