/*
 * Runs at the start of the Cobblemon NPC renderer's render call and cancels drawing for a null
 * entity, for an entity whose method_5767 returns true, and for an entity whose method_5628 value
 * RaidBossTracker reports as a raid boss NPC. Any other NPC renders normally. A failure anywhere
 * in these checks also cancels the draw, and a static flag limits the warning to the first
 * failure.
 */
package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.render.npc.NPCRenderer;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.selralor.core.client.EclipseCoreClient;
import com.selralor.core.client.RaidBossTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels NPC rendering at the HEAD of render() for missing or invisible NPCs and for
 * tracked raid boss NPCs. If the check itself fails, rendering is cancelled as well.
 */
@Environment(EnvType.CLIENT)
@Mixin(NPCRenderer.class)
public class NPCRendererMixin {

    /**
     * Static and shared by every renderer instance; once set it stays true, so later failures
     * still cancel the draw but log nothing.
     */
    private static boolean eclipse$loggedRenderCheckFailure = false;

    @Inject(
            method = "render(Lcom/cobblemon/mod/common/entity/npc/NPCEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void hideRaidBossNPC(NPCEntity entity, float entityYaw, float partialTicks, class_4587 matrixStack, class_4597 vertexConsumerProvider, int packedLight, CallbackInfo ci) {
        // The null check must come first because each later step dereferences entity.
        try {
            if (entity == null) {
                ci.cancel();
                return;
            }
            if (entity.method_5767()) {
                ci.cancel();
                return;
            }
            // Returning without cancelling lets the original render body run.
            if (!RaidBossTracker.isRaidBossNPC(entity.method_5628())) return;
            ci.cancel();
        } catch (Throwable t) {
            if (!eclipse$loggedRenderCheckFailure) {
                eclipse$loggedRenderCheckFailure = true;
                EclipseCoreClient.LOGGER.warn("[NPCRendererMixin] NPC render check failed (logging once, further failures suppressed)", t);
            }
            ci.cancel();
        }
    }
}
