/*
 * Reads Cobblemon's battle message packets so the HUD's gimmick, effect-duration and log trackers
 * see each line of battle text. The stock handler still runs unchanged after this hook.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.selralor.battlehud.client.hud.BattleLogManager;
import com.selralor.battlehud.client.hud.EffectDurationTracker;
import com.selralor.battlehud.client.hud.GimmickStore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = BattleMessageHandler.class, remap = false)
public abstract class BattleMessageHandlerMixin {

    /** Capture the battle text as it arrives, on the client thread. */
    @Inject(method = "handle", at = @At("HEAD"))
    private void eclipsebattlehud$captureRawMessages(BattleMessagePacket packet, class_310 client, CallbackInfo ci) {
        try {
            // When method_18854 reports true, the messages are ingested at once; otherwise the
            // work is queued on the client through execute.
            if (client.method_18854()) {
                eclipsebattlehud$ingest(packet);
            } else {
                client.execute(() -> eclipsebattlehud$ingest(packet));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Being static, the queued lambda captures only the packet and not the handler instance.
     */
    @Unique
    private static void eclipsebattlehud$ingest(BattleMessagePacket packet) {
        try {
            // hand each non-blank message to the gimmick, effect and log trackers
            for (class_2561 component : packet.getMessages()) {
                String plain = component.getString();
                // Blank lines are skipped, so no tracker ever receives an empty or whitespace-only
                // string.
                if (plain.isBlank()) {
                    continue;
                }
                GimmickStore.INSTANCE.ingest(plain);
                EffectDurationTracker.INSTANCE.ingest(plain);
                // All three trackers get the same plain text in this order; a throw from any of
                // them stops the rest of the packet.
                BattleLogManager.INSTANCE.ingestRaw(plain);
            }
        } catch (Throwable ignored) {
        }
    }
}
