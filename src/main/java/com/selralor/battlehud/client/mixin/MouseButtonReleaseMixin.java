/*
 * On each mouse button event, before the stock handler runs, a left-button release ends any battle
 * log resize, move or thumb drag and any party roster move. The four end calls run in order inside
 * one guard, so input handling continues even if one of them throws.
 */
package com.selralor.battlehud.client.mixin;

import com.selralor.battlehud.client.hud.BattleLogWidget;
import com.selralor.battlehud.client.hud.PartyRosterRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ends any battle log resize/move/thumb drag and any roster move when the left mouse
 * button is released.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseButtonReleaseMixin {

  /**
   * Injecting at HEAD ends the drags before the stock code handles the release.
   */
  @Inject(method = "onMouseButton", at = @At("HEAD"))
  private void eclipsebattlehud$endDrags(long window, int button, int action, int mods,
      CallbackInfo ci) {
    try {
      // Presses, repeats and other buttons return here, so a drag begun on a left press stays open
      // until the matching left release.
      if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || action != GLFW.GLFW_RELEASE) return;
      BattleLogWidget.INSTANCE.endResize();
      BattleLogWidget.INSTANCE.endMove();
      BattleLogWidget.INSTANCE.endThumbDrag();
      PartyRosterRenderer.INSTANCE.endMove();
    } catch (Throwable ignored) {
      // never break input
    }
  }
}
