package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.pokemon.Pokemon
import java.lang.reflect.Field
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Draws the tier icon inside the PC screen's portrait area. The PC backdrop is centered
 * on screen, so the icon position is derived from the centered `BASE_WIDTH`×`BASE_HEIGHT`
 * origin. A Pokémon whose aspects don't map to a known tier makes
 * `TierIcons.textureFor` return null and the portrait is left alone.
 */
@Environment(EnvType.CLIENT)
object PcRadiantOverlay {

    // Cobblemon's PC backdrop dimensions in GUI coords.
    private const val BASE_WIDTH = 349
    private const val BASE_HEIGHT = 205

    private val PORTRAIT_BG_TEX: class_2960 =
        class_2960.method_60655("cobblemon", "textures/gui/pc/portrait_background.png")

    /**
     * Cobblemon's PC screen keeps the previewed Pokémon in a private field. Reflect once on
     * first use; cached after. If the lookup fails the field is null and nothing is drawn.
     */
    private val previewPokemonField: Field? by lazy {
        // The lookup runs once. Any failure, such as a missing class or field, caches null, and it
        // is never retried.
        try {
            val cls = Class.forName("com.cobblemon.mod.common.client.gui.pc.PCGUI")
            cls.getDeclaredField("previewPokemon").apply { isAccessible = true }
        } catch (_: Throwable) {
            null
        }
    }

    @JvmStatic
    fun render(screen: class_437, context: class_332) {
        val pokemon: Pokemon = try {
            // Returns when the field is missing, the value is null, or the value is not a Pokemon.
            previewPokemonField?.get(screen) as? Pokemon
        } catch (_: Throwable) { null } ?: return
        // Reading aspects is guarded too, so a failure here skips the icon instead of breaking the
        // PC screen.
        val aspects = try { pokemon.aspects } catch (_: Throwable) { null } ?: return
        val tierTex = TierIcons.textureFor(aspects) ?: return

        // Centered origin of the PC backdrop.
        val screenX = (screen.field_22789 - BASE_WIDTH) / 2
        // Uses integer division. A 480-wide screen gives an origin x of (480 - 349) / 2 = 65.
        val screenY = (screen.field_22790 - BASE_HEIGHT) / 2

        // These are fixed offsets from the backdrop origin, so they stay correct at any screen
        // size.
        val portraitX = screenX + 62
        val portraitY = screenY + 28

        val ms = context.method_51448()
        ms.method_22903()
        // Push forward so the icon draws above the PC screen.
        ms.method_46416(0f, 0f, 60f)
        // The pop in finally keeps the matrix stack balanced even if a draw throws.
        try {
            // 1. A patch of the portrait background underneath the icon.
            context.method_51422(1f, 1f, 1f, 1f)
            // Copies an 8×8 patch at u=56, v=1 from the 66×66 texture, matching the icon's size so
            // it covers the spot fully.
            context.method_25290(
                PORTRAIT_BG_TEX,
                portraitX, portraitY,
                56f, 1f,
                8, 8,
                66, 66,
            )
            // 2. The tier icon, composited on top.
            context.method_25293(
                tierTex,
                portraitX, portraitY,
                8, 8,
                0f, 0f,
                8, 8, 8, 8,
            )
        } finally {
            ms.method_22909()
        }
    }
}
