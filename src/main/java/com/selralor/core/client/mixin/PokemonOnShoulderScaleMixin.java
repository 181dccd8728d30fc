/*
 * Intercepts the base-scale lookup inside the shoulder Pokemon renderer and multiplies it by a
 * shoulder_scale float read from the player's shoulder NBT. This happens only when the installed
 * cobblemon mod's version is 1.8 or later, or when that version cannot be determined. The version
 * gate is computed once, cached in a static Boolean and logged once. The modifier read falls back
 * to 1.0 for absent, non-finite or non-positive values, so the original base scale is kept in
 * those cases.
 */
package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.render.layer.PokemonOnShoulderRenderer;
import com.cobblemon.mod.common.pokemon.FormData;
import com.selralor.core.client.EclipseCoreClient;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Applies the {@code shoulder_scale} modifier from the shoulder entity NBT to the
 * base scale of shoulder Pokemon, on Cobblemon 1.8 and later only.
 */
@Environment(EnvType.CLIENT)
@Mixin(PokemonOnShoulderRenderer.class)
public class PokemonOnShoulderScaleMixin {

    /**
     * Tri-state cache: null means the version has not been checked yet; after the first check it
     * holds the gate result from then on.
     */
    @Unique
    private static Boolean eclipse$scaleModifierDropped;
    /** One-shot log guard so the gate decision is logged exactly once. */
    @Unique
    private static boolean eclipse$loggedGateDecision = false;

    @Redirect(
            method = "render(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;ILnet/minecraft/entity/player/PlayerEntity;FFFFFFZ)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/pokemon/FormData;getBaseScale()F",
                    remap = false
            ),
            // Optional: if the target call is missing, the redirect is skipped
            // instead of failing the mixin.
            require = 0
    )
    private float eclipse$applyShoulderScaleModifier(
            FormData form,
            class_4587 matrixStack,
            class_4597 buffer,
            int packedLight,
            class_1657 player,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            boolean isLeft
    ) {
        // The original getBaseScale call is still made, so this redirect only ever scales its
        // result.
        float baseScale = form.getBaseScale();
        if (!eclipse$scaleModifierDropped()) return baseScale;

        // Example: a base scale of 0.5 with shoulder_scale 2.0 renders at 1.0.
        return baseScale * eclipse$shoulderScaleModifier(player, isLeft);
    }

    @Unique
    private float eclipse$shoulderScaleModifier(class_1657 player, boolean isLeft) {
        // isLeft picks which of the player's two shoulder compounds is read; a null compound or a
        // failed key check yields the neutral 1.0.
        class_2487 shoulderNbt = isLeft ? player.method_7356() : player.method_7308();
        if (shoulderNbt == null || !shoulderNbt.method_10545("shoulder_scale")) return 1.0f;
        float modifier = shoulderNbt.method_10583("shoulder_scale");
        // Example: NaN, infinity, 0 or -0.5 all give 1.0, while 1.5 passes through unchanged.
        return (!Float.isFinite(modifier) || modifier <= 0) ? 1.0f : modifier;
    }

    @Unique
    private static boolean eclipse$scaleModifierDropped() {
        Boolean cached = eclipse$scaleModifierDropped;
        if (cached != null) return cached;
        // Assume the modifier is dropped (and apply it here) unless the
        // Cobblemon version is known to be older than 1.8.
        boolean dropped = true;
        Optional<ModContainer> mod =
                FabricLoader.getInstance().getModContainer("cobblemon");
        // A missing cobblemon container, a non-semantic version, or one with fewer than two
        // components leaves dropped at true.
        if (mod.isPresent()) {
            Version version = mod.get().getMetadata().getVersion();
            if (version instanceof SemanticVersion semver
                    && semver.getVersionComponentCount() >= 2) {
                int major = semver.getVersionComponent(0);
                int minor = semver.getVersionComponent(1);
                // Example: 1.7.x gives false, while 1.8.0 and 2.0.0 give true.
                dropped = major > 1 || (major == 1 && minor >= 8);
            }
        }
        eclipse$scaleModifierDropped = dropped;
        if (!eclipse$loggedGateDecision) {
            eclipse$loggedGateDecision = true;
            EclipseCoreClient.LOGGER.info(
                    "[PokemonOnShoulderScaleMixin] shoulder scale modifier restore {}",
                    dropped ? "enabled (Cobblemon 1.8+)" : "skipped (Cobblemon already applies it)"
            );
        }
        return dropped;
    }
}
