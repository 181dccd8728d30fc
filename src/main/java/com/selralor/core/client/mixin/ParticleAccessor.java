/*
 * Client-only Mixin accessor that exposes three double fields of class_703 as getters; Mixin
 * supplies the method bodies, so callers cast a class_703 instance to this interface to call them.
 */
package com.selralor.core.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads a particle's previous-tick position from class_703; SnowstormParticleMixin uses it to
 * interpolate a ParticleStorm's position between ticks.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_703.class)
public interface ParticleAccessor {

    @Accessor("prevPosX")
    double getPrevPosX();

    @Accessor("prevPosY")
    double getPrevPosY();

    @Accessor("prevPosZ")
    double getPrevPosZ();
}
