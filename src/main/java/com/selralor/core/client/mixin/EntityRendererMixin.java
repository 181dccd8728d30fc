/*
 * Hides player nametags by cancelling the renderer's label method at its start whenever the entity
 * is a player; labels for all other entities draw as usual.
 */
package com.selralor.core.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides player-entity nametags by cancelling renderLabelIfPresent at HEAD for player
 * entities; labels of all other entities render as usual.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class EntityRendererMixin<T extends class_1297> {

  @Inject(method = "renderLabelIfPresent", at = @At("HEAD"), cancellable = true)
  private void eclipse$cancelPlayerNametag(T entity, class_2561 text, class_4587 matrices,
      class_4597 vertexConsumers, int light, float tickDelta, CallbackInfo ci) {
    // The instanceof test also matches every subclass of the player type. A null entity fails the
    // test and falls through to the stock label code.
    if (entity instanceof class_1657) {
      // Cancelling at HEAD skips the whole method, so none of the label is drawn.
      ci.cancel();
    }
  }
}
