package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.selralor.battlehud.client.config.BattleHudClientConfigs;
import com.selralor.battlehud.client.hud.BattleLogWidget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Scrolls the battle log when the cursor is over it. No-op without an active battle. */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseScrollMixin {

  @Inject(method = "onMouseScroll", at = @At("HEAD"))
  private void eclipsebattlehud$logScroll(long window, double horizontal, double vertical,
      CallbackInfo ci) {
    try {
      if (!BattleHudClientConfigs.INSTANCE.getCfg().getBattleLog()) return;
      class_310 client = class_310.method_1551();
      // Without a battle the log has nothing to scroll.
      if (CobblemonClient.INSTANCE.getBattle() == null) return;
      // With no screen open the log still scrolls; any screen other than BattleGUI blocks it.
      if (client.field_1755 != null && !(client.field_1755 instanceof BattleGUI)) return;
      // Never scroll the log while the battle GUI is in a selection state.
      if (client.field_1755 instanceof BattleGUI gui
          && BattleLogWidget.yieldsToSelection(gui)) return;
      int[] bounds = BattleLogWidget.INSTANCE.bounds();
      // Null bounds means there is no log area to hit-test against.
      if (bounds == null) return;
      // Convert the cursor position from window pixels to scaled GUI units before
      // hit-testing against the log's bounds.
      double logicalX = client.field_1729.method_1603() * client.method_22683().method_4486()
          / client.method_22683().method_4480();
      double logicalY = client.field_1729.method_1604() * client.method_22683().method_4502()
          / client.method_22683().method_4507();
      // The bounds are read as {left, top, right, bottom}, and the edges count as inside.
      if (logicalX < bounds[0] || logicalX > bounds[2] || logicalY < bounds[1] || logicalY > bounds[3]) return;
      // Each wheel unit scrolls 3 steps, with the sign kept (1.0 gives 3, -1.0 gives -3). The cast
      // truncates, so a small delta such as 0.2 gives 0 and does not scroll.
      BattleLogWidget.INSTANCE.scrollBy((int) (vertical * 3));
    } catch (Throwable ignored) {
      // Never break input handling.
    }
  }
}
