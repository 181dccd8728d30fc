/*
 * After the battle move-selection screen is built, removes gimmick buttons whose ids
 * GimmickTracker already holds as pending for the current battle. The tracker is filled by the
 * target-tile click hook in BattleTargetSelectionGimmickMixin and only read or cleared here.
 * Button ids are found by reflection in getGimmickId. If a pending id is missing from the built
 * buttons, the tracker for that battle is cleared and every button is kept.
 */
package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.selralor.core.client.EclipseCoreClient;
import com.selralor.core.client.GimmickTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(BattleMoveSelection.class)
public abstract class BattleMoveSelectionMixin {

    @Shadow @Final @Mutable
    private List<?> gimmickButtons;

    /**
     * Runs at constructor return, when gimmickButtons has already been filled by the target
     * constructor.
     */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void filterUsedGimmicks(CallbackInfo ci) {
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) return;

            UUID battleId = battle.getBattleId();
            Set<String> usedGimmicks = GimmickTracker.getUsedGimmicks(battleId);

            // With nothing pending there is nothing to hide, so the reflection passes are skipped.
            if (usedGimmicks.isEmpty()) return;

            // SAFETY CHECK: If any of our used gimmicks are no longer available,
            // the turn was processed. Clear tracker and show ALL buttons.
            Set<String> availableGimmickIds = new HashSet<>();
            for (Object button : gimmickButtons) {
                String gimmickId = getGimmickId(button);
                if (gimmickId != null) {
                    availableGimmickIds.add(gimmickId);
                }
            }

            // Example: the tracker holds "dynamax" but no built button yields "dynamax", so this
            // becomes true, the battle's tracker entry is cleared and no button is hidden.
            boolean turnProcessed = false;
            for (String usedGimmick : usedGimmicks) {
                if (!availableGimmickIds.contains(usedGimmick)) {
                    turnProcessed = true;
                    EclipseCoreClient.LOGGER.info("[BattleMoveSelectionMixin] Gimmick '{}' no longer available - turn was processed, clearing tracker", usedGimmick);
                    break;
                }
            }

            if (turnProcessed) {
                GimmickTracker.clearBattle(battleId);
                return; // Don't filter anything
            }

            // Filter out gimmicks that are already pending
            EclipseCoreClient.LOGGER.info("[BattleMoveSelectionMixin] Filtering gimmicks, already pending: {}", usedGimmicks);
            List<Object> filteredButtons = new ArrayList<>();

            for (Object button : gimmickButtons) {
                String gimmickId = getGimmickId(button);
                // Buttons whose id cannot be read are kept. Example: pending {"zmove"} with zmove
                // and dynamax buttons leaves only the dynamax button, in its original order.
                if (gimmickId != null && usedGimmicks.contains(gimmickId)) {
                    EclipseCoreClient.LOGGER.info("[BattleMoveSelectionMixin] Hiding gimmick button: {} (already pending for another Pokemon)", gimmickId);
                } else {
                    filteredButtons.add(button);
                }
            }

            gimmickButtons = filteredButtons;
        } catch (Exception e) {
            EclipseCoreClient.LOGGER.warn("[BattleMoveSelectionMixin] Failed to filter gimmicks: {}", e.getMessage());
        }
    }

    /**
     * Get gimmick ID from a button using various methods
     */
    private String getGimmickId(Object button) {
        // Method 1: Try to get 'texture' field
        try {
            // Only the button's direct superclass is searched. A missing field or a non-String
            // value throws and falls through to the next attempt, while a field that holds null
            // returns null here and skips the later attempts.
            Field textureField = button.getClass().getSuperclass().getDeclaredField("texture");
            textureField.setAccessible(true);
            return (String) textureField.get(button);
        } catch (Exception e) {
            // Try next method
        }

        // Method 2: Check class name for known types
        String className = button.getClass().getSimpleName();
        // Matches on the runtime class's simple name, so any class whose name contains these
        // substrings maps to the fixed ids.
        if (className.contains("ZPower")) {
            return "zmove";
        } else if (className.contains("Dynamax")) {
            return "dynamax";
        }

        // Method 3: Try to get 'gimmick' field and get its id
        try {
            Field gimmickField = button.getClass().getSuperclass().getDeclaredField("gimmick");
            gimmickField.setAccessible(true);
            Object gimmick = gimmickField.get(button);
            // Only a ShowdownMoveset.Gimmick value yields an id; any other value falls through to
            // null.
            if (gimmick instanceof ShowdownMoveset.Gimmick g) {
                return g.getId();
            }
        } catch (Exception e) {
            // No more methods
        }

        // A null id is never added to the available set and never matched against pending ids.
        return null;
    }
}
