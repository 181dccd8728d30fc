package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.selralor.core.client.EclipseCoreClient;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Replaces getAdjacent(): in raid battles every other active Pokemon counts as adjacent;
 * otherwise the usual adjacency logic is used, with a null check on the battle format.
 */
@Environment(EnvType.CLIENT)
@Mixin(ActiveClientBattlePokemon.class)
public abstract class ActiveClientBattlePokemonMixin implements Targetable {

    @Shadow
    public abstract Iterable<Targetable> getAllActivePokemon();

    @Shadow
    public abstract BattleFormat getFormat();

    @Override
    @Shadow
    public abstract int getDigit(boolean forSide);

    @Shadow
    public abstract boolean isAllied(Targetable other);

    /**
     * @reason Treat all active Pokemon as adjacent in raid battles and tolerate a missing battle format
     */
    @Overwrite(remap = false)
    public List<Targetable> getAdjacent() {
        // RAID BATTLE OVERRIDE: every other active Pokemon is a target
        if (EclipseCoreClient.isInRaidBattle) {
            // Raid path: adjacency ignores position entirely, so every active Pokemon on both
            // sides except this one is returned.
            List<Targetable> adjacent = new ArrayList<>();
            for (Targetable pokemon : getAllActivePokemon()) {
                if (pokemon != this) {
                    adjacent.add(pokemon);
                }
            }
            EclipseCoreClient.LOGGER.debug(
                "[EclipseCoreClient] getAdjacent() RAID OVERRIDE: returning {} targets",
                adjacent.size()
            );
            return adjacent;
        }
        
        // NORMAL BATTLE: adjacency logic with null-check
        BattleFormat fmt = getFormat();
        // Without a format the side size is unknown, so no position math is possible and nothing
        // counts as adjacent.
        if (fmt == null) {
            // No battle format available, return empty list
            return new ArrayList<>();
        }
        
        int digit = getDigit(true);
        int sideSize = fmt.getBattleType().getPokemonPerSide();
        
        List<Targetable> result = new ArrayList<>();
        
        for (Targetable pokemon : getAllActivePokemon()) {
            if (pokemon == this) continue;
            
            int sameSideDigit;
            if (isAllied(pokemon)) {
                sameSideDigit = pokemon.getDigit(true);
            } else {
                // Opposing digits are mirrored onto this side's numbering. With sideSize 3,
                // opponent 1 maps to 3 and opponent 3 maps to 1.
                sameSideDigit = sideSize - pokemon.getDigit(true) + 1;
            }
            
            int digitDistance = Math.abs(sameSideDigit - digit);
            // Same or neighbouring position counts as adjacent. With sideSize 3 and own digit 1,
            // opponent digit 1 maps to 3 (distance 2, excluded), and opponent digit 3 maps to 1
            // (distance 0, included).
            if (digitDistance <= 1) {
                result.add(pokemon);
            }
        }
        
        return result;
    }
}
