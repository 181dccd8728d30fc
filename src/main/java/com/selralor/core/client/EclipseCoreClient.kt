/*
 * Starts this mod's client side and tracks whether the player is in a raid battle. On start it
 * sets up the client subsystems, the cosmetic cache reload hook, the /raidmusic command and the
 * raid packet payloads and receivers. On joining a server it clears raid state and sends a
 * handshake, retrying on the ClientScheduler until it can be sent. A raid side config packet marks
 * a raid as active, starts the music and, once Cobblemon's client battle with the same id exists,
 * moves the battle actors into ally and enemy sides, retrying on the scheduler until then. The
 * volatile companion fields isInRaidBattle and currentRaidBattleId are shared by these handlers
 * and clearRaidState, and disconnect clears them and cancels every scheduled task.
 */
package com.selralor.core.client

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.selralor.battlehud.client.EclipseBattleHudClient
import com.selralor.battlehud.client.hud.RaidEventStore
import com.selralor.core.client.bobbyfix.BobbyFixManager
import com.selralor.core.client.cosmetics.network.CosmeticClientPackets
import com.selralor.core.client.cosmetics.render.CosmeticModelManager
import com.selralor.core.client.cosmetics.render.CosmeticParticleManager
import com.selralor.core.client.cosmetics.render.CosmeticRenderManager
import com.selralor.core.client.cosmetics.render.CosmeticState
import com.selralor.core.client.di.clientModule
import com.selralor.core.client.grapple.GrappleClient
import com.selralor.core.client.modviewer.ModViewerCache
import com.selralor.core.client.modviewer.ModViewerPackets
import com.selralor.core.client.skills.SkillKeybinds
import java.util.UUID
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_5250
import net.minecraft.class_5455
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Eclipse Core Client entry point.
 * 
 * Includes:
 * - Raid battle music: Automatically plays boss music during raid battles
 *   - Toggle with /raidmusic command
 * - Raid battle side reorganization based on server-provided side config
 */
@Environment(EnvType.CLIENT)
class EclipseCoreClient : ClientModInitializer {
    
    /**
     * Static holder for the protocol keys, scheduler tags and raid flags, exposed to Java through
     * JvmField and JvmStatic so callers outside Kotlin can read and reset the raid state.
     */
    companion object {
        const val MOD_ID = "eclipse_core_client"
        @JvmField
        val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
        
        /**
         * Each key pairs a namespace with a path: the raid protocol keys share the eclipse_raids
         * namespace, while the display name key uses eclipse_core.
         */
        @JvmField
        val HANDSHAKE_ID: class_2960 = class_2960.method_60655("eclipse_raids", "client_handshake")
        @JvmField
        val HANDSHAKE_ACK_ID: class_2960 = class_2960.method_60655("eclipse_raids", "handshake_ack")
        @JvmField
        val RAID_SIDE_CONFIG_ID: class_2960 = class_2960.method_60655("eclipse_raids", "raid_side_config")
        @JvmField
        val RAID_BOSS_NPC_ID: class_2960 = class_2960.method_60655("eclipse_raids", "raid_boss_npc")
        @JvmField
        val RAID_UI_EVENT_ID: class_2960 = class_2960.method_60655("eclipse_raids", "raid_ui_event")
        @JvmField
        val CHEER_CHOICE_ID: class_2960 = class_2960.method_60655("eclipse_raids", "cheer_choice")
        @JvmField
        val CHEER_ACK_ID: class_2960 = class_2960.method_60655("eclipse_raids", "cheer_ack")
        @JvmField
        val DISPLAY_NAME_ID: class_2960 = class_2960.method_60655("eclipse_core", "display_name")
        
        // Protocol version sent in the handshake
        const val PROTOCOL_VERSION = 4
        /**
         * Scheduler tags group pending tasks by name so that a whole group can be cancelled with
         * one ClientScheduler.cancel call.
         */
        const val TASK_TAG_HANDSHAKE = "handshake"
        const val TASK_TAG_RAID_MUSIC = "raid_music"
        const val TASK_TAG_RAID_BOSS_CLEAR = "raid_boss_clear"
        
        /**
         * Whether we're currently in a raid battle.
         * Used to override targeting behavior.
         */
        @JvmField
        @Volatile
        var isInRaidBattle = false
        
        /**
         * The current raid battle's UUID.
         */
        @JvmField
        @Volatile
        var currentRaidBattleId: UUID? = null

        /**
         * Gives each battle its own tag, so cancelling one battle's pending side config retries
         * leaves another battle's retries alone; battle id X yields "raid_side_config:X".
         */
        @JvmStatic
        fun raidSideConfigTag(battleId: UUID): String = "raid_side_config:$battleId"

        /**
         * Each teardown step sits in its own try block, so a failure in one is logged and the
         * later steps still run. JvmOverloads adds a no-argument overload for Java callers, which
         * uses the delayed boss clear.
         */
        @JvmStatic
        @JvmOverloads
        fun clearRaidState(immediateBossClear: Boolean = false) {
            // Read before the flags are reset, because the next block sets currentRaidBattleId to
            // null while the tag cancel further down still needs this battle's id.
            val clearedBattleId = currentRaidBattleId

            try {
                if (isInRaidBattle) {
                    LOGGER.info("[EclipseCoreClient] Clearing raid battle state")
                    isInRaidBattle = false
                    currentRaidBattleId = null
                }
            } catch (t: Throwable) {
                LOGGER.error("[EclipseCoreClient] Error clearing raid flags: ${t.message}", t)
            }

            try {
                RaidMusicManager.stopRaidMusic()
            } catch (t: Throwable) {
                LOGGER.error("[EclipseCoreClient] Error stopping raid music: ${t.message}", t)
            }

            try {
                RaidEventStore.clear()
            } catch (t: Throwable) {
                LOGGER.error("[EclipseCoreClient] Error clearing raid event store: ${t.message}", t)
            }

            try {
                // The pending boss clear is cancelled before clearBossTracker may schedule a new
                // one, so repeated calls leave at most one delayed clear under this tag.
                ClientScheduler.cancel(TASK_TAG_RAID_MUSIC)
                ClientScheduler.cancel(TASK_TAG_RAID_BOSS_CLEAR)
                ClientScheduler.cancel(ClientScheduler.MOVE_DELAY_TAG)
                clearedBattleId?.let { ClientScheduler.cancel(raidSideConfigTag(it)) }
            } catch (t: Throwable) {
                LOGGER.error("[EclipseCoreClient] Error cancelling scheduled raid tasks: ${t.message}", t)
            }

            // Runs outside the try blocks, because clearBossTracker catches its own failures.
            clearBossTracker(immediateBossClear)
        }

        /**
         * With immediate set, it empties the tracker now. Otherwise it removes only the battles
         * tracked at this moment, after a delay, so a boss registered during that delay is kept.
         */
        private fun clearBossTracker(immediate: Boolean) {
            if (immediate) {
                try {
                    RaidBossTracker.clearAll()
                } catch (t: Throwable) {
                    LOGGER.error("[EclipseCoreClient] Error clearing raid boss tracker: ${t.message}", t)
                }
                return
            }

            // Snapshot of the ids taken now; the delayed task works from this list, not from
            // whatever the tracker holds when it fires.
            val staleBattleIds = RaidBossTracker.trackedBattleIds()
            if (staleBattleIds.isEmpty()) {
                return
            }

            try {
                // At the 20 ticks per second used elsewhere in this class, 200 ticks gives about
                // ten seconds before the stale bosses are unregistered.
                ClientScheduler.schedule(TASK_TAG_RAID_BOSS_CLEAR, 200) {
                    try {
                        for (battleId in staleBattleIds) {
                            RaidBossTracker.unregisterRaidBoss(battleId)
                        }
                    } catch (t: Throwable) {
                        LOGGER.error("[EclipseCoreClient] Error clearing raid boss tracker: ${t.message}", t)
                    }
                }
            } catch (t: Throwable) {
                LOGGER.error("[EclipseCoreClient] Error scheduling delayed boss tracker clear: ${t.message}", t)
                // If scheduling itself throws, the same snapshot is unregistered at once, so stale
                // bosses are not left behind.
                try {
                    for (battleId in staleBattleIds) {
                        RaidBossTracker.unregisterRaidBoss(battleId)
                    }
                } catch (t2: Throwable) {
                    LOGGER.error("[EclipseCoreClient] Fallback boss tracker clear failed: ${t2.message}", t2)
                }
            }
        }
    }
    
    /**
     * The order of setup matters: the scheduler is initialized before anything that schedules
     * tasks, and payload types are registered before their receivers.
     */
    override fun onInitializeClient() {
        LOGGER.info("[EclipseCoreClient] Initializing Eclipse Core Client v4")
        // Only when the eclipse.devshots system property is set, a class is looked up by name and
        // its static start method is called with the property value. Any failure is logged as a
        // warning and setup continues.
        System.getProperty("eclipse.devshots")?.let { dir ->
            runCatching {
                val cls = Class.forName("com.selralor.core.client.dev.DevShots")
                val m = cls.getMethod("start", String::class.java)
                m.invoke(null, dir)
            }.onFailure { LOGGER.warn("[EclipseCoreClient] devshots unavailable", it) }
        }

        // Initialize Koin DI
        if (GlobalContext.getOrNull() == null) {
            // A new global Koin context is started only if none exists. Otherwise the client
            // module is added to the running one, because calling startKoin a second time fails.
            startKoin { modules(clientModule) }
        } else {
            loadKoinModules(clientModule)
        }

        // Initialize the client scheduler for deferred tasks
        ClientScheduler.initialize()
        
        // Initialize raid battle music system
        RaidMusicManager.register()
        
        // Register nametag renderer
        NametagRenderer.register()
        
        // Initialize BobbyFix cache patching
        BobbyFixManager.initialize()
        
        // Register cosmetic packet handlers
        CosmeticClientPackets.register()
        
        // Initialize cosmetic render state manager
        CosmeticRenderManager.initialize()
        
        // Clear cosmetic caches on resource reload.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(object : SimpleSynchronousResourceReloadListener {
            // Fabric id under which this reload listener is registered.
            override fun getFabricId(): class_2960 {
                return class_2960.method_60655(MOD_ID, "cosmetic_cache")
            }
            
            // Called on each client resource reload. It drops the cosmetic model, state and
            // particle caches so that they are rebuilt from the reloaded resources.
            override fun method_14491(manager: class_3300) {
                CosmeticModelManager.clearCache()
                CosmeticState.clearAll()
                CosmeticParticleManager.clearAll()
                LOGGER.info("[EclipseCoreClient] Cleared cosmetic caches on resource reload")
            }
        })
        
        // Register client commands
        registerCommands()
        
        // Register payload types and packet receivers
        registerPackets()
        
        // Register Mod Viewer packet receivers
        ModViewerPackets.registerPayloads()
        // Receivers are registered after registerPayloads, because a receiver needs its payload
        // type to be registered already.
        ModViewerPackets.registerReceivers()
        
        // Register skill system keybinds and packets
        SkillKeybinds.register()
        
        // Register grapple/movement mod client
        GrappleClient.register()
        
        // Send handshake when joining a server
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            LOGGER.info("[EclipseCoreClient] Connected to server, sending handshake...")
            // Any raid state left from an earlier session is cleared at once, including the boss
            // tracker, instead of waiting for the 200-tick delayed clear.
            clearRaidState(immediateBossClear = true)
            // Sent after the clear so that a handshake retry is not cancelled by it.
            sendHandshake()
        }
        
        // Clear state when disconnecting
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            LOGGER.info("[EclipseCoreClient] Disconnected from server")
            clearRaidState(immediateBossClear = true)
            // Runs after clearRaidState and drops every pending task, including handshake retries
            // and the delayed boss clear.
            ClientScheduler.cancelAll()
            // Display names and mod viewer data belong to one server connection, so they are
            // emptied when it ends.
            DisplayNameCache.clear()
            ModViewerCache.clear()
        }

        // Initialize battle HUD client
        EclipseBattleHudClient().onInitializeClient()

        LOGGER.info("[EclipseCoreClient] Eclipse Core Client initialized! Multi-battle crash fix active.")
    }
    
    /**
     * Registers /raidmusic, which flips the music setting and reports the new state in the
     * player's chat feedback.
     */
    private fun registerCommands() {
        // Client-side command to toggle raid music
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("raidmusic")
                    .executes { context ->
                        val on = RaidMusicManager.toggleMusic()
                        // The value returned by toggleMusic is the state after the toggle. Both
                        // messages share the same prefix and differ only in the word and its
                        // formatting.
                        val msg: class_5250 = if (on) {
                            class_2561.method_43470("Raid battle music ")
                                .method_27692(class_124.field_1060)
                                .method_10852(
                                    class_2561.method_43470("enabled")
                                        .method_27695(class_124.field_1060, class_124.field_1067)
                                )
                        } else {
                            class_2561.method_43470("Raid battle music ")
                                .method_27692(class_124.field_1061)
                                .method_10852(
                                    class_2561.method_43470("disabled")
                                        .method_27695(class_124.field_1061, class_124.field_1067)
                                )
                        }
                        context.source.sendFeedback(msg)
                        // A return of 1 tells Brigadier the command succeeded.
                        1
                    }
            )
            LOGGER.info("[EclipseCoreClient] Registered client command: /raidmusic")
        }
    }
    
    /**
     * Declares each payload type with its direction and codec, then installs the receivers for the
     * server-to-client payloads.
     */
    private fun registerPackets() {
        // Register payload types for client-to-server (C2S)
        PayloadTypeRegistry.playC2S().register(ClientHandshakePayload.ID, ClientHandshakePayload.CODEC)
        
        // Register payload types for server-to-client (S2C)
        PayloadTypeRegistry.playS2C().register(HandshakeAckPayload.ID, HandshakeAckPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidSideConfigPayload.ID, RaidSideConfigPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidBossNPCPayload.ID, RaidBossNPCPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidUiEventPayload.ID, RaidUiEventPayload.CODEC)
        // The cheer choice payload goes from client to server, so it needs a C2S registration and
        // has no receiver here.
        PayloadTypeRegistry.playC2S().register(RaidCheerChoicePayload.ID, RaidCheerChoicePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(RaidCheerAckPayload.ID, RaidCheerAckPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(DisplayNamePayload.ID, DisplayNamePayload.CODEC)

        // Handle handshake acknowledgment
        ClientPlayNetworking.registerGlobalReceiver(HandshakeAckPayload.ID) { payload, _ ->
            if (payload.raidsEnabled) {
                // The ack is only logged; it does not change any raid state.
                LOGGER.info("[EclipseCoreClient] Server acknowledged Eclipse Core Client! Raids enabled: ${payload.message}")
            } else {
                LOGGER.warn("[EclipseCoreClient] Server rejected Eclipse Core Client: ${payload.message}")
            }
        }
        
        // Handle raid side config from server
        ClientPlayNetworking.registerGlobalReceiver(RaidSideConfigPayload.ID) { payload, context ->
            context.client().execute {
                // Work is handed to the client's main thread through execute, so battle and
                // tracker state are only changed on that thread.
                handleRaidSideConfig(payload)
            }
        }
        
        // Handle raid boss NPC registration (server provides exact entity ID)
        ClientPlayNetworking.registerGlobalReceiver(RaidBossNPCPayload.ID) { payload, context ->
            context.client().execute {
                handleRaidBossNPC(payload)
            }
        }
        
        // Handle raid UI events (best-effort)
        ClientPlayNetworking.registerGlobalReceiver(RaidUiEventPayload.ID) { payload, context ->
            context.client().execute {
                try {
                    // A failure while ingesting one event is logged and does not propagate out of
                    // the task.
                    RaidEventStore.ingest(payload.eventType, payload.args)
                } catch (e: Throwable) {
                    LOGGER.error("[EclipseCoreClient] Failed to ingest raid UI event '${payload.eventType}': ${e.message}", e)
                }
            }
        }

        // Cheer ack from server
        ClientPlayNetworking.registerGlobalReceiver(RaidCheerAckPayload.ID) { payload, context ->
            context.client().execute {
                try {
                    RaidCheerUi.handleCheerAck(payload)
                } catch (e: Throwable) {
                    LOGGER.error("[EclipseCoreClient] Failed to handle cheer ack for battle ${payload.battleId}: ${e.message}", e)
                }
            }
        }
        
        // Handle display name sync from server
        ClientPlayNetworking.registerGlobalReceiver(DisplayNamePayload.ID) { payload, context ->
            context.client().execute {
                // An empty display name means the server cleared it, so the cache entry is removed
                // instead of set.
                if (payload.displayName.isNotEmpty()) {
                    // The name is first parsed as JSON text. If parsing returns null or throws,
                    // the raw string is shown as literal text.
                    val parsedText: class_5250 = try {
                        class_2561.class_2562.method_10877(payload.displayName, class_5455.field_40585)
                            ?: class_2561.method_43470(payload.displayName)
                    } catch (e: Exception) {
                        LOGGER.warn("[EclipseCoreClient] Failed to parse display name JSON, using literal: ${e.message}")
                        class_2561.method_43470(payload.displayName)
                    }
                    DisplayNameCache.set(payload.playerUuid, parsedText)
                    LOGGER.debug("[EclipseCoreClient] Received display name for ${payload.playerUuid}: ${parsedText.string}")
                } else {
                    DisplayNameCache.remove(payload.playerUuid)
                    LOGGER.debug("[EclipseCoreClient] Cleared display name for ${payload.playerUuid}")
                }
            }
        }
    }
    
    /**
     * Handle raid boss NPC registration from server.
     * The server sends exact entity IDs for reliable boss detection.
     */
    private fun handleRaidBossNPC(payload: RaidBossNPCPayload) {
        // One packet type carries both actions; the register flag selects between adding and
        // removing the boss for that battle.
        if (payload.register) {
            RaidBossTracker.registerRaidBoss(payload.battleId, payload.entityId)
            LOGGER.info("[EclipseCoreClient] Received raid boss NPC registration: battleId=${payload.battleId}, entityId=${payload.entityId}")
        } else {
            RaidBossTracker.unregisterRaidBoss(payload.battleId)
            LOGGER.info("[EclipseCoreClient] Received raid boss NPC unregistration: battleId=${payload.battleId}")
        }
    }
    
    /**
     * Handle raid side config from server.
     * This reorganizes the battle actors into proper allies/enemies sides.
     * 
     * IMPORTANT: This packet may arrive before the Cobblemon battle is fully initialized.
     * We use a retry mechanism to wait for the battle to be ready.
     */
    private fun handleRaidSideConfig(payload: RaidSideConfigPayload) {
        // Every new packet starts at attempt 0, which logs the config and skips the stale-battle
        // check.
        handleRaidSideConfigWithRetry(payload, 0)
    }
    
    /**
     * Retry mechanism for battle reorganization.
     * Cobblemon creates battle actors on the server first, then syncs to client.
     */
    private fun handleRaidSideConfigWithRetry(payload: RaidSideConfigPayload, attempt: Int) {
        // Attempts 0 through 19 each schedule another try 20 ticks later, and attempt 20 gives up.
        // That is up to 21 checks over roughly 20 seconds.
        val maxAttempts = 20
        val retryDelayTicks = 20  // 1 second between attempts
        
        if (attempt == 0) {
            LOGGER.info("[EclipseCoreClient] Received raid side config for battle ${payload.battleId}: allies=${payload.allyShowdownIds}, enemies=${payload.enemyShowdownIds}")
        }
        
        // Check if this is still the active battle (ignore stale retries)
        val claimedBattleId = currentRaidBattleId
        // Only retries are checked. For example, a retry for battle A finds currentRaidBattleId
        // set to B and stops, because a newer raid has claimed the state.
        if (attempt > 0 && claimedBattleId != null && claimedBattleId != payload.battleId) {
            LOGGER.info("[EclipseCoreClient] Stale retry for battle ${payload.battleId} (current: $claimedBattleId), aborting")
            return
        }
        
        // FIRST: Mark raid battle as active and start music
        // This happens immediately so music starts even if side reorganization is delayed
        if (!isInRaidBattle) {
            // Set only when no raid is active, so a packet for a second battle does not change the
            // id here. The id is overwritten only after a successful regrouping.
            isInRaidBattle = true
            currentRaidBattleId = payload.battleId
            LOGGER.info("[EclipseCoreClient] Starting raid music immediately on packet receipt")
            RaidMusicManager.startRaidMusic()
        }
        
        // Get the current battle
        val battle = CobblemonClient.battle
        // The packet can arrive before Cobblemon's client battle exists, so a missing battle leads
        // to a retry instead of a failure.
        if (battle == null) {
            if (attempt < maxAttempts) {
                // Logs only on attempts 0, 5, 10 and 15, which keeps the log short while retries
                // run.
                if (attempt % 5 == 0) {
                    LOGGER.info("[EclipseCoreClient] No active battle yet, retrying... (attempt ${attempt + 1}/$maxAttempts)")
                }
                scheduleSideConfigRetry(payload, attempt, retryDelayTicks)
            } else {
                LOGGER.warn("[EclipseCoreClient] No active battle after $maxAttempts attempts - giving up")
                // Raid state is cleared only if this battle is still the current one; see
                // abandonRaidSetup.
                abandonRaidSetup(payload.battleId)
            }
            return
        }
        
        // Verify battle ID matches
        if (battle.battleId != payload.battleId) {
            // Only retry a limited number of times to avoid spamming
            if (attempt < maxAttempts) {
                // A battle with a different id is handled like a missing one, because the raid
                // battle may not have replaced it on the client yet.
                if (attempt % 5 == 0) {
                    LOGGER.info("[EclipseCoreClient] Battle ID mismatch (expected ${payload.battleId}, got ${battle.battleId}), retrying... (attempt ${attempt + 1}/$maxAttempts)")
                }
                scheduleSideConfigRetry(payload, attempt, retryDelayTicks)
            } else {
                LOGGER.warn("[EclipseCoreClient] Battle ID still mismatched after $maxAttempts attempts")
                abandonRaidSetup(payload.battleId)
            }
            return
        }
        
        // Collect all actors from both sides
        val allActors = mutableListOf<ClientBattleActor>()
        // Both sides are copied into one list first, because the side lists are emptied before
        // they are refilled.
        allActors.addAll(battle.side1.actors)
        allActors.addAll(battle.side2.actors)
        
        LOGGER.info("[EclipseCoreClient] Total actors to reorganize: ${allActors.size}")
        for (actor in allActors) {
            LOGGER.info("[EclipseCoreClient]   Actor showdownId=${actor.showdownId}")
        }
        
        // Rebuild the sides
        // Side 1 = Allies
        // Side 2 = Enemies
        val allyActors = mutableListOf<ClientBattleActor>()
        val enemyActors = mutableListOf<ClientBattleActor>()
        
        // The ally list is checked first, so an id in both lists becomes an ally, and an id in
        // neither becomes an enemy. For example, with allies [p1, p2] and enemies [p3], actors p1,
        // p2, p3 and p4 end up as side1 = p1, p2 and side2 = p3, p4.
        for (actor in allActors) {
            // The showdown id is compared as a string, because the payload carries its ids as
            // strings.
            val showdownStr = actor.showdownId.toString()
            when {
                showdownStr in payload.allyShowdownIds -> {
                    allyActors.add(actor)
                    LOGGER.info("[EclipseCoreClient] $showdownStr -> ALLY (side1)")
                }
                showdownStr in payload.enemyShowdownIds -> {
                    enemyActors.add(actor)
                    LOGGER.info("[EclipseCoreClient] $showdownStr -> ENEMY (side2)")
                }
                else -> {
                    // Default to enemy side for unknown actors
                    enemyActors.add(actor)
                    LOGGER.warn("[EclipseCoreClient] $showdownStr -> ENEMY (default, unknown)")
                }
            }
        }
        
        // Replace the side actor lists and point each actor at its new side.
        battle.side1.actors.clear()
        battle.side2.actors.clear()
        // Once the lists are refilled, each actor's side field is pointed at the list that now
        // holds it, so the two views agree.
        battle.side1.actors.addAll(allyActors)
        battle.side2.actors.addAll(enemyActors)
        for (a in allyActors) a.side = battle.side1
        for (a in enemyActors) a.side = battle.side2
        
        LOGGER.info("[EclipseCoreClient] Reorganized battle sides: ${allyActors.size} allies, ${enemyActors.size} enemies")
        
        // Raid battle mode stays active (was set to true earlier when packet received)
        isInRaidBattle = true
        // Set again here because the early block may have been skipped while another raid was
        // active. After this, the current raid id is the battle that was just regrouped.
        currentRaidBattleId = payload.battleId
        LOGGER.info("[EclipseCoreClient] Raid battle mode ENABLED - targeting override active")
    }
    
    /**
     * Retries are scheduled under this battle's own tag, so clearRaidState can cancel them for the
     * battle being torn down.
     */
    private fun scheduleSideConfigRetry(payload: RaidSideConfigPayload, attempt: Int, delayTicks: Int) {
        ClientScheduler.schedule(raidSideConfigTag(payload.battleId), delayTicks) {
            handleRaidSideConfigWithRetry(payload, attempt + 1)
        }
    }
    
    /**
     * Gives up on a raid whose battle never appeared or never matched, but only if no other raid
     * has claimed the state in the meantime.
     */
    private fun abandonRaidSetup(battleId: UUID) {
        // Only clear if this is still the active battle and nothing else has taken over.
        if (currentRaidBattleId != battleId) return

        LOGGER.warn("[EclipseCoreClient] Abandoning raid setup for battle $battleId - clearing raid state")
        isInRaidBattle = false
        currentRaidBattleId = null
        // Only the flags and the music are reset. The boss tracker and any regrouping already done
        // are left alone.
        RaidMusicManager.stopRaidMusic()
    }
    
    /**
     * Starts the handshake at attempt 0.
     */
    private fun sendHandshake() {
        sendHandshakeWithRetry(0)
    }
    
    /**
     * Send handshake with retry mechanism.
     * If the server doesn't have eclipse-raids, we retry a few times then give up gracefully.
     */
    private fun sendHandshakeWithRetry(attempt: Int) {
        // Attempts 0 through 3 are made 10 ticks apart. A retry is scheduled when the channel
        // cannot be sent on yet or when sending throws, and after the fourth try it stops.
        try {
            // Check if we can send before attempting
            if (ClientPlayNetworking.canSend(ClientHandshakePayload.ID)) {
                // The handshake carries PROTOCOL_VERSION, so the server sees which client protocol
                // it is talking to.
                ClientPlayNetworking.send(ClientHandshakePayload(PROTOCOL_VERSION))
                LOGGER.info("[EclipseCoreClient] Handshake sent successfully (protocol version $PROTOCOL_VERSION, attempt ${attempt + 1})")
            } else {
                // Server might not be ready yet, retry
                if (attempt < 3) {
                    LOGGER.info("[EclipseCoreClient] Server not ready for handshake, retrying in 500ms (attempt ${attempt + 1}/3)")
                    // The retry uses the shared handshake tag, and a disconnect drops it through
                    // cancelAll.
                    ClientScheduler.schedule(TASK_TAG_HANDSHAKE, 10) { // 10 ticks = 500ms
                        sendHandshakeWithRetry(attempt + 1)
                    }
                } else {
                    LOGGER.warn("[EclipseCoreClient] Server does not support handshake after 3 attempts - raids may not be available")
                }
            }
        } catch (e: Exception) {
            LOGGER.warn("[EclipseCoreClient] Failed to send handshake - server may not have eclipse-raids: ${e.message}")
            // A throw is retried under the same limit. Once the limit is reached it stops
            // silently, without the final warning logged on the other path.
            if (attempt < 3) {
                ClientScheduler.schedule(TASK_TAG_HANDSHAKE, 10) {
                    sendHandshakeWithRetry(attempt + 1)
                }
            }
        }
    }
}
