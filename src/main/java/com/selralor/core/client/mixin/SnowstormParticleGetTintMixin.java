package com.selralor.core.client.mixin;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.cobblemon.mod.common.api.snowstorm.ParticleTinting;
import com.cobblemon.mod.common.client.render.SnowstormParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Wraps the {@code getTint(MoLangRuntime)} call inside {@code buildGeometry()} so that an
 * {@code IllegalStateException} from the tint resolver yields a neutral {@code (1,1,1,1)}
 * tint instead of aborting geometry building.
 */
@Environment(EnvType.CLIENT)
@Mixin(SnowstormParticle.class)
public abstract class SnowstormParticleGetTintMixin {

    /**
     * Resolves a particle's tint for rendering. If the tint resolver throws
     * {@link IllegalStateException}, returns {@code (1,1,1,1)} so the particle
     * still renders but without color modulation.
     */
    @Redirect(
            method = "buildGeometry",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/api/snowstorm/ParticleTinting;getTint(Lcom/bedrockk/molang/runtime/MoLangRuntime;)Lorg/joml/Vector4f;",
                    remap = false
            )
    )
    private Vector4f safeGetTint(ParticleTinting tinting, MoLangRuntime runtime) {
        try {
            // Only IllegalStateException is caught. Any other exception still propagates out of
            // buildGeometry. A new vector is built for each fallback, so no shared instance is
            // handed out.
            return tinting.getTint(runtime);
        } catch (IllegalStateException e) {
            // Particle continues to render; only color modulation is lost for this frame.
            return new Vector4f(1f, 1f, 1f, 1f);
        }
    }
}
