package com.selralor.core.client.mixin;

import com.selralor.core.client.chisel.alert.EntityHighlights;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces an outline for alert-highlighted entities through vanilla's glow pipeline;
 * the outline color is supplied by PokemonAlertOutlineColorMixin.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class PokemonAlertOutlineMixin {

    @Inject(method = "hasOutline", at = @At("HEAD"), cancellable = true)
    private void eclipse$alertOutline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Uses the same EntityHighlights.NONE check as PokemonAlertOutlineColorMixin. This only ever
        // forces true, so entities without a highlight keep the original result.
        if (EntityHighlights.colorOf(entity) != EntityHighlights.NONE) {
            cir.setReturnValue(true);
        }
    }
}
