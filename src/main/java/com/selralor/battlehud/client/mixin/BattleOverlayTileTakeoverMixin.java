/*
 * Lets CustomBattleTileRenderer draw each battle tile in place of Cobblemon's when shouldTakeover
 * is true. Otherwise, or on any throw, the stock tile is drawn.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.selralor.battlehud.client.hud.CustomBattleTileRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(BattleOverlay.class)
public abstract class BattleOverlayTileTakeoverMixin {

    // Draw our own battle tile in place of Cobblemon's when the takeover is active.
    @Inject(method = "drawTile", at = @At("HEAD"), cancellable = true)
    private void eclipsebattlehud$tileTakeover(
            class_332 context, float tickDelta,
            ActiveClientBattlePokemon active, boolean left, int rank,
            PokedexEntryProgress dexState, boolean hasCommand, boolean isHovered, boolean isCompact,
            CallbackInfo ci) {
        try {
            if (CustomBattleTileRenderer.shouldTakeover()) {
                // Only context, tickDelta, active, left, rank and isCompact are passed on; the dex
                // state, command flag and hover flag from the stock call are not.
                CustomBattleTileRenderer.draw(context, tickDelta, active, left, rank, isCompact);
                // The cancel comes after draw, so a throw inside draw still lets the stock tile
                // render, possibly over a partly drawn custom one.
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }
}
