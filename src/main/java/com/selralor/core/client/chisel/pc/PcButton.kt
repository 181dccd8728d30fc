package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.CobblemonSounds
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1144
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_7919

/**
 * A small PC-styled button drawn from the mod's own sprites.
 *
 * Sprites hold two frames stacked vertically: the idle frame on top and the
 * lit frame below. A toggled button shows the lit frame until hovered.
 * Text is centered and scaled down to fit the usable width (width - 5).
 */
@Environment(EnvType.CLIENT)
class PcButton(
    x: Int,
    y: Int,
    private val sprite: class_2960,
    private val textureWidth: Int,
    private val textureHeight: Int,
    private val label: class_2561? = null,
    private val idleTooltip: class_7919? = null,
    private val toggledTooltip: class_7919? = null,
    var toggled: Boolean = false,
    onPress: () -> Unit,
) : class_4185(
    x, y, textureWidth, textureHeight / 2, label ?: class_2561.method_43473(),
    { onPress() }, class_4185.field_40754,
) {
    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Tooltip follows the toggle state.
        method_47400(if (toggled && toggledTooltip != null) toggledTooltip else idleTooltip)
        // Toggled buttons invert the hover frame.
        val hovered = if (toggled) !method_49606() else method_49606()
        // field_22759 is half the sheet height, so the lit frame starts there; a 30-tall sheet
        // gives offset 15.
        val frame = if (hovered) field_22759 else 0
        context.method_25290(sprite, method_46426(), method_46427(), 0F, frame.toFloat(), field_22758, field_22759, textureWidth, textureHeight)

        val text = label ?: return
        val textRenderer = class_310.method_1551().field_1772
        // The coercions keep the division defined. A 35-wide tab leaves 30 px, so a 45 px label
        // scales to about 0.67.
        val usableWidth = (field_22758- LABEL_MARGIN).coerceAtLeast(1)
        val textWidth = textRenderer.method_27525(text).coerceAtLeast(1)
        // Labels are only shrunk, never enlarged.
        val scale = minOf(1f, usableWidth.toFloat() / textWidth)
        val matrices = context.method_51448()
        matrices.method_22903()
        // Translating to the center first keeps the label centered after scaling.
        matrices.method_46416(method_46426() + field_22758 / 2f, method_46427() + field_22759 / 2f, 0f)
        matrices.method_22905(scale, scale, 1f)
        // Offsets are in scaled space. The +1 nudges the text down a pixel.
        context.method_51439(
            textRenderer, text, -textWidth / 2, -textRenderer.field_2000 / 2 + 1, 0xFFFFFF, true,
        )
        // Pops the matrix so the scale does not leak into later drawing.
        matrices.method_22909()
    }

    /** Plays Cobblemon's PC click sound. */
    override fun method_25354(soundManager: class_1144) {
        // Replaces the default button click sound.
        soundManager.method_4873(class_1109.method_4758(CobblemonSounds.PC_CLICK, 1f))
    }

    private companion object {
        /** Horizontal room kept free around the label. */
        const val LABEL_MARGIN = 5
    }
}
