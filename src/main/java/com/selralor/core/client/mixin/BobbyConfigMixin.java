package com.selralor.core.client.mixin;

import com.selralor.core.client.bobbyfix.MemoryPressureMonitor;

import de.johni0702.minecraft.bobby.BobbyConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into Bobby's BobbyConfig class to adjust the chunk unload delay based on memory pressure.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BobbyConfig.class, remap = false)
public class BobbyConfigMixin {
    
    /**
     * Replaces the result of getUnloadDelaySecs() with the delay chosen by
     * {@link MemoryPressureMonitor} when it differs from Bobby's value.
     */
    @Inject(
        method = "getUnloadDelaySecs",
        at = @At("RETURN"),
        cancellable = true
    )
    private void eclipseAdjustUnloadDelay(CallbackInfoReturnable<Integer> cir) {
        // Runs at RETURN, so this is Bobby's own computed delay.
        int originalDelay = cir.getReturnValue();
        int adjustedDelay = MemoryPressureMonitor.INSTANCE.getAdjustedUnloadDelay(originalDelay);
        
        // The return value is only overridden when the monitor picks a different value.
        if (adjustedDelay != originalDelay) {
            cir.setReturnValue(adjustedDelay);
        }
    }
}
