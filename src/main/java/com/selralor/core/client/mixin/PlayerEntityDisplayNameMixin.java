package com.selralor.core.client.mixin;

import com.selralor.core.client.DisplayNameCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides a player's display name on the client with the name cached in
 * DisplayNameCache for that player's UUID, if one is present.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public class PlayerEntityDisplayNameMixin {

    @Inject(method = "getDisplayName", at = @At("HEAD"), cancellable = true)
    private void eclipse$overrideDisplayName(CallbackInfoReturnable<class_2561> cir) {
        class_1657 self = (class_1657) (Object) this;
        // With no UUID there is no cache key, so the original display name is kept.
        if (self.method_5667() == null) {
            return;
        }
        class_2561 customName = DisplayNameCache.INSTANCE.get(self.method_5667());
        // A cache miss (null) leaves the original getDisplayName result untouched. A hit replaces
        // it with the method_27661 result of the cached name.
        if (customName != null) {
            cir.setReturnValue(customName.method_27661());
        }
    }
}
