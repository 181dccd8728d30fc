package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.SnowstormParticle;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For particles in local-position space, sets originPos at the start of each
 * buildGeometry call to the storm's position interpolated between its previous
 * and current position.
 */
@Environment(EnvType.CLIENT)
@Mixin(SnowstormParticle.class)
public abstract class SnowstormParticleMixin {

    // WeakHashMap: entries are evicted once the ParticleStorm is garbage collected.
    private static final Map<ParticleStorm, class_243> eclipse$originCache =
            new WeakHashMap<>();

    @Shadow(remap = false)
    @Final
    private ParticleStorm storm;

    @Shadow(remap = false)
    private class_243 originPos;

    /**
     * Computes and backfills originPos if localPosition is set, before geometry building.
     */
    @Inject(method = "buildGeometry", at = @At("HEAD"))
    private void updateOriginPosBeforeRender(class_4588 vertexConsumer, class_4184 camera, float tickDelta, CallbackInfo ci) {
        // Particles not in local-position space keep whatever originPos they already hold.
        if (!storm.getEffect().getSpace().getLocalPosition()) {
            return;
        }

        // Cast to ParticleAccessor to read the storm's previous position
        ParticleAccessor accessor = (ParticleAccessor) (Object) storm;

        // Each axis is computed from the storm's previous and current position at this frame's
        // tickDelta.
        double x = class_3532.method_16436(tickDelta, accessor.getPrevPosX(), storm.getX());
        double y = class_3532.method_16436(tickDelta, accessor.getPrevPosY(), storm.getY());
        double z = class_3532.method_16436(tickDelta, accessor.getPrevPosZ(), storm.getZ());

        // Only update if position changed, or originPos not yet set
        class_243 current = originPos;
        // Exact double comparison. An unchanged position skips the cache and the assignment, so
        // the same object stays in originPos.
        if (current != null) {
            if (current.field_1352 == x &&
                current.field_1351 == y &&
                current.field_1350 == z) {
                return;
            }
        }

        // Reuse or create cached Vec3d for this storm
        class_243 cached = eclipse$originCache.get(storm);
        // One vector per storm. It is replaced whenever the coordinates differ, so a cached value
        // is reused only when it already equals (x, y, z).
        if (cached == null || cached.field_1352 != x || cached.field_1351 != y || cached.field_1350 != z) {
            cached = new class_243(x, y, z);
            eclipse$originCache.put(storm, cached);
        }
        // Particles of one storm at the same interpolated position share this cached instance.
        originPos = cached;
    }
}
