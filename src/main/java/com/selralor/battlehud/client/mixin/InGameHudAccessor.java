/*
 * Accessor that reads the bossBarHud field of class_329, giving the class_337 instance whose
 * bossBars map BossBarHudAccessor exposes.
 */
package com.selralor.battlehud.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public interface InGameHudAccessor {

    @Accessor("bossBarHud")
    class_337 eclipsebattlehud$getBossBarHud();
}
