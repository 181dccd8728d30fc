package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.net.battle.BattleQueueRequestHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket;
import com.selralor.core.client.ClientScheduler;
import com.selralor.core.client.EclipseCoreClient;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles battle queue request (move selection) packets for raid battles.
 * 
 * The requests are applied to the client battle immediately when the previous turn is
 * already answered, otherwise only after the configured move-selection delay. The stock
 * handler never runs for raid battles.
 */
@Environment(EnvType.CLIENT)
@Mixin(BattleQueueRequestHandler.class)
public abstract class BattleQueueRequestHandlerMixin {

    /**
     * Monotonic sequence of received battle queue request packets. Used to supersede
     * delayed set-tasks: if a newer packet arrived before this one's delay expired,
     * the older (stale) set is skipped so only the latest requests are applied.
     */
    private static final AtomicLong eclipse$requestSeq =
        new AtomicLong();

    @Inject(
        method = "handle",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void eclipseHandleQueueRequest(
        BattleQueueRequestPacket packet,
        class_310 client,
        CallbackInfo ci
    ) {
        // Only handle raid battles
        if (!EclipseCoreClient.isInRaidBattle) {
            // Returning without cancel lets the stock handler process non-raid packets unchanged.
            return;
        }

        // Check if battle exists
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            EclipseCoreClient.LOGGER.debug("[BattleQueueRequestHandlerMixin] No active battle");
            // In raid battles the packet is cancelled on every failure path, so the stock handler
            // never sees it.
            ci.cancel();
            return;
        }

        // Find the player's actor, checking both side1 and side2
        UUID playerUuid = class_310.method_1551().field_1724 != null 
            ? class_310.method_1551().field_1724.method_5667() 
            : null;
        
        if (playerUuid == null) {
            EclipseCoreClient.LOGGER.warn("[BattleQueueRequestHandlerMixin] Player UUID is null");
            ci.cancel();
            return;
        }

        ClientBattleActor actor = findActorByUuid(battle.getSide1().getActors(), playerUuid);
        if (actor == null) {
            // Try side 2 if we're not on side 1
            actor = findActorByUuid(battle.getSide2().getActors(), playerUuid);
            if (actor != null) {
                // UUID.toString() is always 36 characters, so substring(0, 8) is always in range.
                EclipseCoreClient.LOGGER.debug("[BattleQueueRequestHandlerMixin] Found player actor in side2 (UUID: {})", playerUuid.toString().substring(0, 8));
            }
        }
        
        if (actor == null) {
            EclipseCoreClient.LOGGER.warn("[BattleQueueRequestHandlerMixin] Could not find actor for player UUID: {} in either side", 
                playerUuid.toString().substring(0, 8));
            EclipseCoreClient.LOGGER.warn("[BattleQueueRequestHandlerMixin] Side1 actors: {}", getActorUuids(battle.getSide1().getActors()));
            EclipseCoreClient.LOGGER.warn("[BattleQueueRequestHandlerMixin] Side2 actors: {}", getActorUuids(battle.getSide2().getActors()));
            ci.cancel();
            return;
        }
        
        EclipseCoreClient.LOGGER.debug("[BattleQueueRequestHandlerMixin] Processing request for actor {} (showdownId: {})", 
            actor.getUuid().toString().substring(0, 8), actor.getShowdownId());

        // Compose action requests from packet
        List<SingleActionRequest> requests =
            SingleActionRequest.Companion.composeFrom(
                actor,
                packet.getRequest()
            );

        // Incremented before the immediate path as well, so an immediate apply also makes every
        // delayed task still waiting stale.
        long mySeq = eclipse$requestSeq.incrementAndGet();

        // If every request of the previous turn is already answered, there is nothing
        // to wait for and the new requests are applied right away.
        boolean allAnswered = true;
        // An empty pending list counts as all answered, so the first request set is applied
        // immediately.
        for (SingleActionRequest req : battle.getPendingActionRequests()) {
            if (req.getResponse() == null) {
                allAnswered = false;
                break;
            }
        }

        if (allAnswered) {
            // This replaces the pending list entirely; no earlier requests are kept.
            battle.setPendingActionRequests(requests);
            EclipseCoreClient.LOGGER.debug("[BattleQueueRequestHandlerMixin] Applied {} pending action requests immediately (previous turn answered)", requests.size());
            ci.cancel();
            return;
        }

        // Apply after the configured move-selection delay.
        int delayTicks = ClientScheduler.moveSelectionDelayTicks;
        // 20 ticks per second: 40 ticks logs as 2.0 seconds.
        EclipseCoreClient.LOGGER.debug("[BattleQueueRequestHandlerMixin] Raid battle - delaying move selection by {} ticks ({} seconds)", delayTicks, delayTicks / 20.0);

        // Captured now so the delayed task can detect that a different raid battle started while
        // it waited.
        UUID expectedRaidBattleId = EclipseCoreClient.currentRaidBattleId;
        int requestCount = requests.size();
        // The lambda captures this packet's request list and sequence number; it applies nothing
        // unless both of its checks pass.
        ClientScheduler.scheduleWithMoveDelay(() -> {
            ClientBattle currentBattle = CobblemonClient.INSTANCE.getBattle();
            // Skip if superseded by a newer packet that arrived while this one was waiting.
            if (eclipse$requestSeq.get() != mySeq) {
                EclipseCoreClient.LOGGER.debug(
                    "[BattleQueueRequestHandlerMixin] Skipping stale delayed request set (superseded by a newer packet)");
                return;
            }
            // Only apply if a battle is still running and the raid battle id is unchanged.
            if (currentBattle != null && Objects.equals(EclipseCoreClient.currentRaidBattleId, expectedRaidBattleId)) {
                currentBattle.setPendingActionRequests(requests);
                EclipseCoreClient.LOGGER.debug("[BattleQueueRequestHandlerMixin] Delayed set {} pending action requests", requestCount);
            } else {
                EclipseCoreClient.LOGGER.warn("[BattleQueueRequestHandlerMixin] Battle ended or changed before delayed request could be set");
            }
        });

        ci.cancel(); // Cancel the packet processing so the stock handler doesn't see it
    }
    
    /**
     * Helper method to find an actor by UUID in a list of actors.
     * 
     * @param actors The list of actors to search
     * @param uuid The UUID to look for
     * @return The actor with matching UUID, or null if not found
     */
    private ClientBattleActor findActorByUuid(List<ClientBattleActor> actors, UUID uuid) {
        for (ClientBattleActor actor : actors) {
            // Returns the first actor with this UUID; a null UUID on an actor would throw here.
            if (actor.getUuid().equals(uuid)) {
                return actor;
            }
        }
        return null;
    }
    
    /**
     * Helper method to get a readable list of actor UUIDs for debugging.
     * 
     * @param actors The list of actors
     * @return A string representation of actor UUIDs
     */
    private String getActorUuids(List<ClientBattleActor> actors) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < actors.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(actors.get(i).getUuid().toString().substring(0, 8));
        }
        sb.append("]");
        return sb.toString();
    }
}
