/*
 * Hooks Cobblemon's replace-Pokémon packet so BattleInfoStore drops entries keyed by the outgoing
 * shown Pokémon's UUID. The stock handler then runs as normal, and any failure here only skips the
 * cleanup.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.net.battle.BattleReplacePokemonHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleReplacePokemonPacket;
import com.selralor.battlehud.client.BattleInfoStore;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Before {@link BattleReplacePokemonHandler}
 * replaces the shown Pokémon with the real one, forget the cached info of the shown
 * (disguise) Pokémon when its id differs from the real one's.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BattleReplacePokemonHandler.class, remap = false)
public abstract class BattleReplacePokemonHandlerMixin {

    /**
     * HEAD placement matters: the slot still holds the shown Pokémon here, before the handler
     * swaps in the real one.
     */
    @Inject(method = "handle", at = @At("HEAD"), require = 0)
    private void eclipsebattlehud$forgetDisguise(BattleReplacePokemonPacket packet,
                                                 class_310 client, CallbackInfo ci) {
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            // With no client battle in progress, there is nothing to clean up.
            if (battle == null) return;
            // The packet's position is resolved through getPokemonFromPNX, and the second element
            // of the result is used as the active slot.
            ActiveClientBattlePokemon slot = battle.getPokemonFromPNX(
                    packet.getPnx()).getSecond();
            ClientBattlePokemon shown = slot.getBattlePokemon();
            if (shown == null) return;
            UUID disguise = shown.getUuid();
            // Equal UUIDs mean the shown Pokémon already is the real one, so its cached info
            // stays.
            if (disguise.equals(packet.getRealPokemon().getUuid())) return;
            BattleInfoStore.INSTANCE.forgetPokemon(disguise);
        } catch (Throwable ignored) {
            // never break Cobblemon's switch handling over a cache cleanup
        }
    }
}
