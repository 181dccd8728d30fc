package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.PartyOverlay
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_332
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Draws the tier badge on top of Cobblemon's own [PartyOverlay] slots while no battle
 * is running. Attached as an [HudRenderCallback] and positioned with fixed layout
 * constants: each slot is `SLOT_HEIGHT + SLOT_SPACING` tall, the stack is centered
 * vertically, and the selected slot is shifted right by `SELECTED_OFFSET_X`.
 */
@Environment(EnvType.CLIENT)
object PartyTierOverlay {

    private val LOGGER: Logger = LoggerFactory.getLogger("EclipseBattleHud")

    private const val SLOT_HEIGHT = 30
    private const val SLOT_SPACING = 4
    private const val PORTRAIT_OFFSET_X = 22
    private const val PORTRAIT_DIAMETER = 21
    private const val SELECTED_OFFSET_X = 6

    private const val ICON_SIZE = 8
    private const val PORTRAIT_OFFSET_Y = 2 // badge sits at the portrait's top-right

    /**
     * Render failure is silent (the overlay just doesn't draw) but we log once so
     * stack traces surface in logs without spamming every frame.
     */
    @Volatile private var loggedFailure = false

    fun register() {
        HudRenderCallback.EVENT.register { context, _ ->
            try { render(context) } catch (t: Throwable) {
                // Every throwable is caught, so the callback never propagates an error. Only the
                // first one is logged.
                if (!loggedFailure) {
                    loggedFailure = true
                    LOGGER.warn("[BattleHud] party tier badge failed to render", t)
                }
            }
        }
    }

    private fun render(context: class_332) {
        if (CobblemonClient.battle != null) return
        if (!PartyOverlay.canRender()) return

        val party = CobblemonClient.storage.party
        val slots = party.slots
        // Returns when every slot is empty, so there is nothing to badge and no layout work is
        // done.
        if (slots.none { it != null }) return

        val mc = class_310.method_1551()
        val slotCount = slots.size
        // Counts every slot, empty ones included, and uses SLOT_HEIGHT without SLOT_SPACING. With
        // 6 slots this gives 180.
        val totalHeight = slotCount * SLOT_HEIGHT
        val screenHeight = mc.method_22683().method_4502()
        // With a screen height of 480 and 6 slots, the offset is 240 - 90 - 10 = 140.
        val yOffset = screenHeight / 2 - totalHeight / 2 - 10

        val selectedSlot = CobblemonClient.storage.selectedSlot

        slots.forEachIndexed { index, pokemon ->
            if (pokemon == null) return@forEachIndexed
            // Pokémon without a tier texture get no badge.
            val tierTex = TierIcons.textureFor(pokemon.aspects) ?: return@forEachIndexed

            // Only the selected slot shifts right, so its badge follows the shifted portrait.
            val offsetX = if (selectedSlot == index) SELECTED_OFFSET_X else 0
            val portraitX = PORTRAIT_OFFSET_X + offsetX

            val slotY = yOffset + (SLOT_HEIGHT + SLOT_SPACING) * index
            // Puts the badge's right edge on the portrait's right edge: 22 + 21 - 8 = 35, or 41
            // when the slot is selected.
            val tierX = portraitX + PORTRAIT_DIAMETER - ICON_SIZE
            val tierY = slotY + PORTRAIT_OFFSET_Y

            context.method_25293(
                tierTex,
                tierX, tierY,
                ICON_SIZE, ICON_SIZE,
                0f, 0f,
                ICON_SIZE, ICON_SIZE,
                ICON_SIZE, ICON_SIZE,
            )
        }

    }
}
