/*
 * After each target tile in Cobblemon's battle target selection finishes rendering, draws two
 * lines of text under it while EclipseCoreClient.isInRaidBattle is set. The lines are the target's
 * display name in gray and a red FAINTED label. They are shown only when the tile's battle Pokemon
 * has an HP value that is not above zero. Exceptions thrown while reading or drawing are logged at
 * debug level instead of propagating.
 */
package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.selralor.core.client.EclipseCoreClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds faint-indicator text onto target tiles during raid battles:
 * the Pokemon's name in gray and "FAINTED" in red.
 */
@Environment(EnvType.CLIENT)
@Mixin(targets = "com.cobblemon.mod.common.client.gui.battle.subscreen.BattleTargetSelection$TargetTile")
public abstract class TargetTileFaintMixin {

    /**
     * The tile origin is shadowed from the target class, and the text is offset from it by 5
     * horizontally and by 10 and 20 vertically.
     */
    @Shadow @Final private float x;
    @Shadow @Final private float y;
    @Shadow @Final private ActiveClientBattlePokemon target;

    /**
     * Built once and reused on every frame.
     */
    private static final class_2561 eclipse$FAINTED_TEXT = class_2561.method_43470("FAINTED");

    @Inject(method = "render", at = @At("TAIL"), remap = false)
    private void renderFaintedIndicator(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Checked before the try, so non-raid battles skip all lookups.
        if (!EclipseCoreClient.isInRaidBattle) return;

        try {
            ClientBattlePokemon battlePokemon = target.getBattlePokemon();
            if (battlePokemon == null) return;

            // hpValue is read once; the negated test below also treats NaN as fainted, because
            // every comparison with NaN is false.
            float hpValue = battlePokemon.getHpValue();
            // Any HP value that is not above zero counts as fainted.
            if (!(hpValue > 0)) {
                class_2561 name = battlePokemon.getDisplayName();
                class_327 font = class_310.method_1551().field_1772;

                // Draw faint text below the target tile
                context.method_51439(font, name, (int) (x + 5), (int) (y + 10), 0xFF888888, true);
                // Example: a tile at (40.7, 100.2) draws the name at (45, 110) and FAINTED at (45,
                // 120), since the int casts truncate after the offsets are added.
                context.method_51439(font, eclipse$FAINTED_TEXT, (int) (x + 5), (int) (y + 20), 0xFFFF4444, true);
            }
        } catch (Exception e) {
            EclipseCoreClient.LOGGER.debug("[TargetTileFaintMixin] Error rendering faint indicator: {}", e.getMessage());
        }
    }
}
