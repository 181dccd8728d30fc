package com.selralor.core.client.chisel.alert

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfig
import com.selralor.core.client.chisel.config.AlertsConfigs
import com.selralor.core.client.chisel.filter.FilterConditionParser
import java.util.UUID
import java.util.function.Predicate
import kotlin.collections.ArrayDeque
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * The spawn-alert evaluation engine, driven from the client tick.
 *
 * - We keep a rolling set of wild Pokémon ([WildPokemonTracker]) and run the configured filters
 *   against it periodically, caching which filters currently match each Pokémon.
 * - **Actions** (chat line, Discord webhook, one-shot sound) fire **once per Pokémon per session**:
 *   the first time it matches anything while not muted. The highest-priority matching
 *   repeat-sound filter of any unmuted Pokémon drives the **repeat sound** loop.
 * - Highlighting is live (it simply follows the current match set) and cheap to refresh every tick.
 * - A Pokémon inside a config-defined exclusion zone has no matches, so it gets no alerts and no
 *   highlight. A **muted** Pokémon (one the player battled, or muted explicitly) keeps its
 *   highlight but fires no actions and plays no repeat sound until [unmuteAll] or [reset].
 */
@Environment(EnvType.CLIENT)
object SpawnAlerts {

    private val LOGGER = LoggerFactory.getLogger("eclipse-pokemon-tools")

    /** Evaluate filters across the whole loaded set once every N ticks (10 ticks = 0.5 s). */
    private const val EVALUATE_EVERY_TICKS = 10

    /** Minimum ticks between repeat-sound loops. */
    private const val REPEAT_SOUND_TICKS = 20 // ~1 s

    /**
     * Pairs each filter with its parsed condition, so conditions are parsed once per config
     * instance rather than on every test.
     */
    private class CompiledFilter(
        val filter: AlertFilter,
        val predicate: Predicate<PokemonEntity>,
    )

    private var compiledFrom: AlertsConfig? = null
    private var compiled: List<CompiledFilter> = emptyList()

    private val muted = hashSetOf<UUID>()

    /** Entities whose discrete "on appear" actions (chat/sound/webhook) were already handled this session. */
    private val actioned = hashSetOf<UUID>()
    /**
     * Pokémon loaded since the last tick, evaluated on the next tick instead of waiting up to 10
     * ticks for the periodic pass.
     */
    private val pending = ArrayDeque<PokemonEntity>()

    /** UUID → enabled filters matching that Pokémon, re-evaluated on the periodic pass. */
    private val matches = hashMapOf<UUID, List<AlertFilter>>()

    private var tickCounter = 0

    /** Ticks remaining before the next repeat-sound loop. */
    private var repeatSoundDelay = 0

    /** Hook the tracker's load / unload events. */
    fun register() {
        WildPokemonTracker.onLoad { pending.addLast(it) }
        // Dropping the match entry ends the highlight and repeat sound, while muted and actioned
        // keep the UUID, so a reload of the same Pokémon does not alert again this session.
        WildPokemonTracker.onUnload { matches.remove(it.method_5667()) }
    }

    /** Clear all per-session state. */
    fun reset() {
        muted.clear()
        actioned.clear()
        pending.clear()
        matches.clear()
        repeatSoundDelay = 0
    }

    /**
     * Mute [uuid] for this session: it fires no chat, sound or webhook action and no repeat sound.
     */
    fun mute(uuid: UUID) {
        muted.add(uuid)
    }

    /** Mute every currently-loaded wild Pokémon. Returns how many were loaded. */
    fun muteAll(): Int {
        WildPokemonTracker.all.forEach { muted.add(it.method_5667()) }
        return WildPokemonTracker.size
    }

    /** Unmute everything, so loaded Pokémon can alert again. */
    fun unmuteAll() {
        muted.clear()
    }

    /**
     * Per-tick driver: evaluates freshly-loaded / due Pokémon, fires discrete actions, builds the
     * highlight map, and drives the repeat-sound loop.
     */
    fun tick(highlights: MutableMap<PokemonEntity, Int>) {
        val cfg = AlertsConfigs.cfg
        if (!cfg.alertsEnabled) {
            // Keeps the queue from growing while alerts are off; those Pokémon are still picked up
            // by the next periodic pass once alerts are back on.
            pending.clear()
            return
        }
        val client = class_310.method_1551()
        val self = client.field_1724 ?: return // not in a world
        tickCounter++

        // Decide which Pokémon to (re-)evaluate this tick: everything on the periodic pass, else
        // just the newly-loaded ones.
        val batch: Collection<PokemonEntity> = if (tickCounter % EVALUATE_EVERY_TICKS == 0) {
            // The periodic pass covers every loaded Pokémon, so the queued ones are already
            // included.
            pending.clear()
            WildPokemonTracker.all
        } else {
            pending.toList().also { pending.clear() }
        }

        if (batch.isNotEmpty()) {
            val worldKey = AlertWorlds.currentWorldKey()
            val dimKey = self.method_37908().method_27983().method_29177().toString()
            for (entity in batch) {
                // Pokémon for which method_31481() is true are skipped and keep whatever match
                // entry they had.
                if (!entity.method_31481()) evaluate(entity, cfg, worldKey, dimKey)
            }
        }

        // Build the highlight map and find the repeat-sound winner from the current match set.
        var repeatWinner: AlertFilter? = null
        for (entity in WildPokemonTracker.all) {
            val filters = matches[entity.method_5667()] ?: continue
            if (cfg.alertHighlights) {
                // Match lists keep the compiled priority order, so this is the highest-priority
                // highlighting filter.
                filters.firstOrNull { it.highlight }?.let { highlights[entity] = it.color }
            }
            // A muted Pokémon keeps its highlight but never drives the repeat sound.
            if (entity.method_5667() !in muted) {
                filters.firstOrNull { it.playSound && it.repeatSound }?.let { f ->
                    val current = repeatWinner
                    // Strict comparison keeps the earlier Pokémon on ties, and the tracker
                    // iterates in load order.
                    if (current == null || f.priority > current.priority) repeatWinner = f
                }
            }
        }

        // Repeat sound: loop at most once every REPEAT_SOUND_TICKS.
        if (repeatSoundDelay > 0) {
            repeatSoundDelay--
        } else {
            repeatWinner?.let { w ->
                playSound(w, cfg)
                // The countdown runs one tick per call, so after playing on tick t the next loop
                // plays on tick t+21 at the earliest.
                repeatSoundDelay = REPEAT_SOUND_TICKS
            }
        }
    }

    /** Run every filter against one Pokémon; fire discrete actions on its first unmuted match. */
    private fun evaluate(entity: PokemonEntity, cfg: AlertsConfig, worldKey: String, dimKey: String) {
        // Config-defined exclusion zone: no matches, so no alerts and no highlight.
        val pos = entity.method_24515()
        if (cfg.exclusionZones.any { it.contains(worldKey, dimKey, pos.method_10263(), pos.method_10264(), pos.method_10260()) }) {
            // Excluded Pokémon are not marked actioned, so one that leaves the zone can still fire
            // its first alert.
            matches.remove(entity.method_5667())
            return
        }

        // Battling a Pokémon mutes it for the rest of the session.
        if (entity.isBattling) muted.add(entity.method_5667())

        // This may rebuild the compiled filters and clear every cached match if the config
        // instance changed.
        val hit = filters()
            .filter { it.filter.enabled && safeTest(it, entity) }
            .map { it.filter }
        // A Pokémon with no match is not marked actioned, so a later match can still fire its
        // actions.
        if (hit.isEmpty()) {
            matches.remove(entity.method_5667())
            return
        }
        matches[entity.method_5667()] = hit

        // Discrete actions (chat / sound / webhook) fire once per session, never while muted.
        if (entity.method_5667() !in muted && actioned.add(entity.method_5667())) {
            // Each action uses its own highest-priority flagged filter. A Pokémon matched while
            // muted is not marked actioned, so it alerts once after unmuteAll.
            hit.firstOrNull { it.chatMessage }?.let { AlertMessages.sendChat(entity, it, cfg) }
            hit.firstOrNull { it.playSound && !it.repeatSound }?.let { playSound(it, cfg) }
            if (cfg.discordWebhookUrl.isNotBlank()) {
                hit.firstOrNull { it.discord }?.let { DiscordWebhook.send(entity, it, cfg) }
            }
        }
    }

    /** Play [filter]'s chosen sound at volume master × per-filter, skipped if the result is zero. */
    private fun playSound(filter: AlertFilter, cfg: AlertsConfig) {
        // For example, master 50 and filter 80 give 0.5 × 0.8 = 0.4; either at 0 skips playback.
        val volume = (cfg.masterVolume.toFloat() / 100f) * (filter.volume.toFloat() / 100f)
        if (volume <= 0f) return
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4757(filter.alertSound.sound, 1.0f, volume))
    }

    /**
     * A condition that throws counts as no match for that Pokémon.
     */
    private fun safeTest(filter: CompiledFilter, entity: PokemonEntity): Boolean = try {
        filter.predicate.test(entity)
    } catch (_: Exception) {
        false
    }

    /** Compiled, priority-sorted filters, rebuilt only when the config instance changes. */
    private fun filters(): List<CompiledFilter> {
        val cfg = AlertsConfigs.cfg
        // Identity check, so only a new config instance triggers recompilation.
        if (cfg !== compiledFrom) {
            compiled = cfg.filters
                .sortedByDescending { it.priority }
                .map { f ->
                    val predicate = try {
                        FilterConditionParser.parse(f.condition).toPredicate()
                    } catch (e: Exception) {
                        LOGGER.warn("[pokemon-tools] alert filter '{}' has an invalid condition: {}", f.id, e.message)
                        // An unparseable condition never matches, so the rest of the filters keep
                        // working.
                        Predicate<PokemonEntity> { false }
                    }
                    CompiledFilter(f, predicate)
                }
            compiledFrom = cfg
            // Cached lists hold filters from the old config, so they are dropped and rebuilt as
            // Pokémon are re-evaluated.
            matches.clear()
        }
        return compiled
    }
}
