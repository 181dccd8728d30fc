/*
 * Draws a timed banner when the raid shield is activated or broken. Each banner's opacity depends
 * on how long ago RaidEventStore stamped the event. renderBanners picks at most one banner, and
 * fade lowers its alpha over the last part of its time window. drawBanner then turns that alpha
 * into colour values and draws a scaled title above a plain subtitle.
 */
package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4587

/** Full-screen moment-of-impact banners for raid shield events. */
@Environment(EnvType.CLIENT)
object RaidHudRenderer {
    /**
     * The fade runs only over the final 600 ms of each banner's window.
     */
    private const val FADE_MS = 600L
    private const val ACTIVATED_BANNER_MS = 4_000L
    private const val BROKEN_BANNER_MS = 3_000L

    fun renderBanners(context: class_332, client: class_310, alpha: Float) {
        val now = System.currentTimeMillis()
        val sinceActivated = now - RaidEventStore.shieldActivatedAtMs
        val sinceBroken = now - RaidEventStore.shieldBrokenAtMs

        when {
            // The broken banner is checked first, so it wins when both windows overlap. A zero
            // timestamp means the event was never stamped.
            RaidEventStore.shieldBrokenAtMs > 0 && sinceBroken < BROKEN_BANNER_MS -> {
                val a = fade(sinceBroken, BROKEN_BANNER_MS) * alpha
                drawBanner(context, client, "✨ SHIELD BROKEN ✨", "The boss is stunned — hit it hard!", 0xFF7BE07B.toInt(), a)
            }
            RaidEventStore.shieldActivatedAtMs > 0 && sinceActivated < ACTIVATED_BANNER_MS -> {
                val a = fade(sinceActivated, ACTIVATED_BANNER_MS) * alpha
                drawBanner(context, client, "⛊ BOSS SHIELD ACTIVE ⛊", "Terastallized attacks break it faster!", 0xFF4FD8E8.toInt(), a)
            }
        }
    }

    /**
     * For example, with total 3000: elapsed 2000 leaves 1000 remaining and gives 1, while elapsed
     * 2700 leaves 300 and gives 0.5.
     */
    private fun fade(elapsed: Long, total: Long): Float {
        val remaining = total - elapsed
        return if (remaining >= FADE_MS) 1f else (remaining.toFloat() / FADE_MS).coerceIn(0f, 1f)
    }

    private fun drawBanner(context: class_332, client: class_310, title: String, subtitle: String, titleColor: Int, alpha: Float) {
        // Skips banners that are almost invisible.
        if (alpha <= 0.05f) return
        val tr: class_327 = client.field_1772
        val w = context.method_51421()
        // The alpha byte has a floor of 16. For example, alpha 0.5 gives 127.
        val a = (alpha * 255).toInt().coerceIn(16, 255)
        // Keeps the RGB part of titleColor and replaces only its alpha byte; the subtitle is
        // always white.
        val titleArgb = (a shl 24) or (titleColor and 0x00FFFFFF)
        val subArgb = (a shl 24) or 0x00FFFFFF

        val ms: class_4587 = context.method_51448()
        // The changes made to the stack between this call and method_22909 apply only to the
        // title. The stack is moved to (w/2, 42) and scaled by 1.6, so drawing at 0,0 lands at
        // that point.
        ms.method_22903()
        ms.method_46416(w / 2f, 42f, 0f)
        ms.method_22905(1.6f, 1.6f, 1f)
        context.method_25300(tr, title, 0, 0, titleArgb)
        ms.method_22909()

        // Drawn after the stack is restored, so it appears at normal scale, 20 px below the
        // title's anchor.
        context.method_25300(tr, subtitle, w / 2, 62, subArgb)
    }
}
