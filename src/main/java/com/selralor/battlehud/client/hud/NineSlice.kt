package com.selralor.battlehud.client.hud

import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * 9-slice texture scaler.
 **/
@Environment(EnvType.CLIENT)
object NineSlice {

    /**
     * Draw a 9-slice scaled texture.
     *
     * @param context DrawContext
     * @param tex texture id
     * @param dx destination x
     * @param dy destination y
     * @param dw destination width
     * @param dh destination height
     * @param texW source texture width
     * @param texH source texture height
     * @param left border thickness from left
     * @param top border thickness from top
     * @param right border thickness from right
     * @param bottom border thickness from bottom
     */
    fun draw(
        context: class_332,
        tex: class_2960,
        dx: Int, dy: Int, dw: Int, dh: Int,
        texW: Int, texH: Int,
        left: Int, top: Int, right: Int, bottom: Int
    ) {
        if (dw <= 0 || dh <= 0 || texW <= 0 || texH <= 0) return

        // Each border is clamped to half of both the texture and the destination, so opposite
        // borders never overlap and the middle spans never go negative. For example, texW=16,
        // dw=10, left=8 gives min(8, 5) = 5.
        val l = left.coerceIn(0, min(texW / 2, dw / 2))
        val r = right.coerceIn(0, min(texW / 2, dw / 2))
        val t = top.coerceIn(0, min(texH / 2, dh / 2))
        val b = bottom.coerceIn(0, min(texH / 2, dh / 2))

        // These can be zero, as with texW=16 and l=r=8, so the edge and center draws below check
        // them first.
        val srcMidW = texW - l - r
        val srcMidH = texH - t - b
        val dstMidW = dw - l - r
        val dstMidH = dh - t - b

        // Destination anchors
        val xL = dx
        val xM = dx + l
        val xR = dx + dw - r
        val yT = dy
        val yM = dy + t
        val yB = dy + dh - b

        // Source anchors
        val uL = 0f
        val uM = l.toFloat()
        val uR = (texW - r).toFloat()
        val vT = 0f
        val vM = t.toFloat()
        val vB = (texH - b).toFloat()

        // Corners (no scale)
        blit(context, tex, xL, yT, l, t, uL, vT, l, t, texW, texH) // TL
        // Corners use the same size for destination and region, so they draw 1:1 and never scale.
        blit(context, tex, xR, yT, r, t, uR, vT, r, t, texW, texH) // TR
        blit(context, tex, xL, yB, l, b, uL, vB, l, b, texW, texH) // BL
        blit(context, tex, xR, yB, r, b, uR, vB, r, b, texW, texH) // BR

        // Edges (stretch in 1 axis only)
        // Top & bottom
        if (dstMidW > 0 && srcMidW > 0) {
            blit(context, tex, xM, yT, dstMidW, t, uM, vT, srcMidW, t, texW, texH)
            blit(context, tex, xM, yB, dstMidW, b, uM, vB, srcMidW, b, texW, texH)
        }
        // Left & right
        if (dstMidH > 0 && srcMidH > 0) {
            blit(context, tex, xL, yM, l, dstMidH, uL, vM, l, srcMidH, texW, texH)
            blit(context, tex, xR, yM, r, dstMidH, uR, vM, r, srcMidH, texW, texH)
        }
        // Center
        if (dstMidW > 0 && dstMidH > 0 && srcMidW > 0 && srcMidH > 0) {
            blit(context, tex, xM, yM, dstMidW, dstMidH, uM, vM, srcMidW, srcMidH, texW, texH)
        }
    }

    /**
     * Stretch whole texture to destination.
     */
    fun stretch(
        context: class_332, tex: class_2960,
        dx: Int, dy: Int, dw: Int, dh: Int, texW: Int, texH: Int
    ) {
        if (dw <= 0 || dh <= 0) return
        // The region is the full texture, so a non-positive texW or texH is caught by the check in
        // blit.
        blit(context, tex, dx, dy, dw, dh, 0f, 0f, texW, texH, texW, texH)
    }

    /**
     * Low-level blit helper.
     */
    private fun blit(
        context: class_332, tex: class_2960,
        x: Int, y: Int, w: Int, h: Int,
        u: Float, v: Float,
        regionW: Int, regionH: Int,
        texW: Int, texH: Int
    ) {
        // Zero-size draws are skipped, so a border clamped to 0 drops its corners and edges.
        if (w <= 0 || h <= 0 || regionW <= 0 || regionH <= 0) return

        // Draws the source region (u, v, regionW, regionH) scaled into (x, y, w, h)
        context.method_25293(
            tex,
            x, y, w, h,
            u, v, regionW, regionH,
            texW, texH
        )
    }
}
