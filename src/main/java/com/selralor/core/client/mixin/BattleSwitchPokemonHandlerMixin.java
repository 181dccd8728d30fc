package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleSwitchPokemonHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket;
import com.selralor.core.client.EclipseCoreClient;
import com.selralor.core.client.RaidRespawnTileHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link RaidRespawnTileHelper} handle raid respawn switch packets before the stock
 * handler; the stock handler is skipped only when the helper reports it handled the packet.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BattleSwitchPokemonHandler.class, remap = false)
public abstract class BattleSwitchPokemonHandlerMixin {

    /** Logs a swallowed respawn-swap failure once so it stays visible but never spams. */
    private static boolean eclipse$loggedRespawnSwapFailure = false;

    /**
     * Cancels the stock handler when {@link RaidRespawnTileHelper#handleRespawnSwap} returns
     * {@code true}. Any throw falls through to the stock handler and is logged once.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void eclipse$raidRespawnNoTileSlide(BattleSwitchPokemonPacket packet, class_310 client,
                                               CallbackInfo ci) {
        // The stock handler runs unless the helper returns true, including when the helper throws.
        try {
            if (RaidRespawnTileHelper.handleRespawnSwap(packet)) {
                ci.cancel();
            }
        } catch (Throwable t) {
            // The flag is never reset, so after the first failure all later failures go unlogged.
            if (!eclipse$loggedRespawnSwapFailure) {
                eclipse$loggedRespawnSwapFailure = true;
                EclipseCoreClient.LOGGER.warn(
                        "[BattleSwitchPokemonHandlerMixin] Respawn swap failed, using stock handler (logging once)",
                        t);
            }
        }
    }
}
