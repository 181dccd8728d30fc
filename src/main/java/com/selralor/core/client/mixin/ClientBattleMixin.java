package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.selralor.core.client.EclipseCoreClient;

import java.util.List;

import kotlin.Pair;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raid-path resolution of ClientBattle.getPokemonFromPNX: finds the actor by showdown id on
 * either side and the active Pokemon by its position letter, falling back to the actor's
 * first active Pokemon. When nothing can be resolved, the original method runs.
 */
@Environment(EnvType.CLIENT)
@Mixin(ClientBattle.class)
public abstract class ClientBattleMixin {
    
    @Shadow
    @Final
    private ClientBattleSide side1;
    
    @Shadow
    @Final
    private ClientBattleSide side2;
    
    @Inject(
        method = "getPokemonFromPNX",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void fixGetPokemonFromPNXForRaids(
        String pnx, 
        CallbackInfoReturnable<Pair<ClientBattleActor, ActiveClientBattlePokemon>> cir
    ) {
        // Only apply fix for raid battles
        if (!EclipseCoreClient.isInRaidBattle) {
            // No return value is set on any early exit here, so the original method runs.
            return; // Continue to original method for normal battles
        }
        
        try {
            // For raid battles: Find actor by showdown ID (first 2 chars) and pokemon by position (letter)
            if (pnx.length() < 3) {
                EclipseCoreClient.LOGGER.warn("[ClientBattleMixin] PNX too short: '{}'", pnx);
                return;
            }

            // Layout read here: characters 0–1 are the showdown id and character 2 is the position
            // letter. Longer strings are accepted; anything after index 2 is ignored.
            String showdownId = pnx.substring(0, 2);
            char letter = pnx.charAt(2);
            
            // Search side1 first, then side2, for the actor by showdown ID
            ClientBattleActor foundActor = null;
            // Both sides are searched before either result is used; side1 wins when both hold a
            // matching actor.
            ClientBattleActor[] sideMatches = {
                side1.getActors().stream().filter(a -> a.getShowdownId().toString().equals(showdownId)).findFirst().orElse(null),
                side2.getActors().stream().filter(a -> a.getShowdownId().toString().equals(showdownId)).findFirst().orElse(null)
            };
            
            for (ClientBattleActor a : sideMatches) {
                if (a != null) {
                    foundActor = a;
                    break;
                }
            }
            
            if (foundActor == null) {
                EclipseCoreClient.LOGGER.warn("[ClientBattleMixin] Could not find actor for pnx: {}", pnx);
                return; // Fall back to the original method
            }
            
            // Find pokemon by position (letter)
            List<ActiveClientBattlePokemon> actorPokemon = foundActor.getActivePokemon();
            ActiveClientBattlePokemon foundPokemon = null;
            
            // Example: 'b' gives index 1, the actor's second active Pokemon.
            int letterIndex = letter - 'a'; // 'a' = 0, 'b' = 1, etc.
            // An out-of-range letter (uppercase, or beyond the active count) falls back to the
            // first active Pokemon rather than failing.
            if (letterIndex >= 0 && letterIndex < actorPokemon.size()) {
                foundPokemon = actorPokemon.get(letterIndex);
            } else if (!actorPokemon.isEmpty()) {
                // If letter is invalid, just return the first one
                foundPokemon = actorPokemon.get(0);
            }
            
            // Only reached when the actor has no active Pokemon at all.
            if (foundPokemon == null) {
                EclipseCoreClient.LOGGER.warn("[ClientBattleMixin] Could not find Pokemon for pnx: {} (actor has {} Pokemon)", pnx, actorPokemon.size());
                return; // Fall back to the original method
            }
            
            // Return the found pair
            EclipseCoreClient.LOGGER.debug("[ClientBattleMixin] Fixed getPokemonFromPNX: {} -> actor={}, pokemon={}", 
                pnx, foundActor.getShowdownId(), foundPokemon.getBattlePokemon() != null ? foundPokemon.getBattlePokemon().getDisplayName().getString() : "null");
            
            // Setting the return value cancels the original method, so its resolution is skipped
            // for this pnx.
            cir.setReturnValue(new Pair<>(foundActor, foundPokemon));
            
        } catch (Exception e) {
            EclipseCoreClient.LOGGER.error("[ClientBattleMixin] Error in getPokemonFromPNX fix: {}", e.getMessage());
            // Don't set return value - let it proceed to original method
        }
    }
}
