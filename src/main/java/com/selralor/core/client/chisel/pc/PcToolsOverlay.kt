package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.selralor.core.client.chisel.config.ChiselConfigs
import kotlin.jvm.JvmStatic
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * PC overlay: the aggregate summary and the per-slot badges, in one place.
 *
 * ICONS — drawn with a high z offset (150) so they sit OVER the Pokémon's
 * own sprite.
 *
 * TOOLTIP — the VANILLA tooltip. The full detail used by the hover lives in
 * [PcTooltip]. The hover looks for the visible slot under the mouse, read by [PcSlots].
 */
@Environment(EnvType.CLIENT)
object PcToolsOverlay {

    private const val BADGE_Z = 150f

    /** Draws the badges and the tooltip over the PC screen. */
    @JvmStatic
    fun render(screen: class_437, context: class_332, mouseX: Int, mouseY: Int) {
        val pc = screen as? PCGUI ?: return
        val cfg = ChiselConfigs.cfg
        // With both features off, slots are never read.
        if (!cfg.pcIcons && !cfg.pcTooltips) return
        val slots = PcSlots.visible(pc)
        if (slots.isEmpty()) return

        if (cfg.pcIcons) {
            // High z offset: it sits over the Pokémon's sprite.
            val ms = context.method_51448()
            ms.method_22903()
            // The state pushed here is popped in finally even if a badge throws, so the z offset
            // never reaches the tooltip.
            ms.method_46416(0f, 0f, BADGE_Z)
            try {
                context.method_51422(1f, 1f, 1f, 1f)
                for (slot in slots) PcSlotIcons.render(context, cfg, slot)
            } finally {
                ms.method_22909()
            }
        }

        // No tooltip over a Pokémon that is being moved.
        if (cfg.pcTooltips && !PcSlots.isDragging(pc)) {
            // The first hovered slot in list order wins, so box slots come before party slots.
            // Returning here only skips the tooltip.
            val hovered = slots.firstOrNull { it.slot.isHovered(mouseX, mouseY) } ?: return
            val lines = PcTooltip.build(hovered.pokemon, cfg)
            context.method_51434(class_310.method_1551().field_1772, lines, mouseX, mouseY)
        }
    }
}
