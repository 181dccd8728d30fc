package com.selralor.core.client.mixin;

import com.selralor.core.client.chisel.alert.EntityHighlights;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feeds the per-alert color into Entity.getTeamColorValue for highlighted entities, so
 * their outline uses the alert color. Entities without a highlight (EntityHighlights.NONE)
 * fall through to vanilla.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class PokemonAlertOutlineColorMixin {

    @Inject(method = "getTeamColorValue", at = @At("HEAD"), cancellable = true)
    private void eclipse$alertOutlineColor(CallbackInfoReturnable<Integer> cir) {
        int color = EntityHighlights.colorOf((class_1297) (Object) this);
        // NONE is the no-highlight value from colorOf. Any other value, including 0, replaces the
        // team color.
        if (color != EntityHighlights.NONE) {
            cir.setReturnValue(color);
        }
    }
}
