/*
 * Keeps at most one open recording Session plus the per-Pokémon ages that decide the outline
 * colour. register makes the tracker's load events call record on whichever session is open. tick
 * needs start to have been called, and it reads the tracker's loaded Pokémon to age them, add
 * outlines and refresh the action bar. stop hands back the ended session with its clock frozen and
 * drops the ages.
 */
package com.selralor.core.client.chisel.recorder

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selralor.core.client.chisel.ChiselColors
import com.selralor.core.client.chisel.alert.WildPokemonTracker
import com.selralor.core.client.chisel.colored
import com.selralor.core.client.chisel.config.AlertsConfigs
import java.util.Locale
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310

/**
 * Counts the wild Pokémon that appear around the player during a session.
 *
 * - A Pokémon counts once per session, when [WildPokemonTracker] first loads it while the session
 *   runs; Pokémon already loaded at start, or loaded while paused, are not counted.
 * - While a session is open the action bar shows its state once a second, and loaded wild Pokémon
 *   can be outlined green, or red once they are old enough for the server to despawn them.
 */
@Environment(EnvType.CLIENT)
object SpawnRecorder {

    /**
     * A Pokémon younger than this is left alone by the despawner. The age is counted from when
     * this client first saw it, which is the closest the client can tell.
     */
    private const val DESPAWN_AGE_MS = 30_000L
    /**
     * tickCounter only advances when the action bar is on and a session is open, so at 20 ticks a
     * second this updates about once a second.
     */
    private const val ACTION_BAR_EVERY_TICKS = 20
    private const val SAFE_COLOR = ChiselColors.GREEN
    private const val DESPAWN_COLOR = ChiselColors.RED

    @Environment(EnvType.CLIENT)
    class Session internal constructor(private val startedAt: Long) {
        /**
         * Non-null while paused; pausedTotal sums only the pauses that have already ended.
         */
        private var pausedAt: Long? = null
        private var pausedTotal = 0L
        /**
         * Keeps the same UUID from counting twice, for example when a Pokémon unloads and loads
         * again.
         */
        private val seen = hashSetOf<UUID>()
        /**
         * Insertion order is first-seen order, which the stable sort in top keeps for equal
         * counts.
         */
        private val counts = linkedMapOf<String, Int>()

        val paused: Boolean get() = pausedAt != null

        /** Time recorded so far, paused spans left out. */
        val elapsedMs: Long get() = ((pausedAt ?: now()) - startedAt - pausedTotal).coerceAtLeast(0)

        /**
         * Always equals the sum of counts, since both change together in record.
         */
        var total = 0
            private set

        /** 0 before a full millisecond has been recorded. */
        val spawnsPerMinute: Double
            get() = elapsedMs.let { if (it <= 0) 0.0 else total * 60_000.0 / it }

        /** False when already paused. */
        fun pause(): Boolean {
            if (pausedAt != null) return false
            pausedAt = now()
            return true
        }

        /** False when not paused. */
        fun resume(): Boolean {
            val at = pausedAt ?: return false
            // Example: paused at 10,000 ms and resumed at 25,000 ms adds 15,000 ms to pausedTotal.
            pausedTotal += now() - at
            pausedAt = null
            return true
        }

        /** The [n] most seen species, most first; ties keep the order they were first seen. */
        fun top(n: Int): List<Pair<String, Int>> =
            counts.entries.sortedByDescending { it.value }.take(n).map { it.key to it.value }

        internal fun record(entity: PokemonEntity) {
            // The pause check comes first, so a Pokémon loaded while paused is not added to seen
            // and still counts if it loads again after resume.
            if (paused || !seen.add(entity.method_5667())) return
            // Counts are keyed by species name.
            val species = entity.pokemon.species.name
            counts[species] = (counts[species] ?: 0) + 1
            total++
        }
    }

    var session: Session? = null
        private set

    /** When this client first saw each loaded wild Pokémon during the session. */
    private val firstSeen = hashMapOf<UUID, Long>()
    private var tickCounter = 0

    /** Feeds the recorder from the tracker's load events. */
    fun register() {
        // With no open session, loads are ignored.
        WildPokemonTracker.onLoad { session?.record(it) }
    }

    /** False when a session is already open. */
    fun start(): Boolean {
        if (session != null) return false
        // Ages from an earlier session are dropped, so every loaded Pokémon starts at age 0.
        firstSeen.clear()
        // A reset counter makes the first tick with the action bar on show the status at once,
        // since 0 % 20 == 0.
        tickCounter = 0
        session = Session(now())
        return true
    }

    /** Ends the open session and returns it, or null when none was open. */
    fun stop(): Session? {
        val ended = session ?: return null
        // Pausing freezes elapsedMs at the moment of stopping, and a session already paused stays
        // as it was.
        ended.pause()
        session = null
        firstSeen.clear()
        return ended
    }

    /** `m:ss`, or `h:mm:ss` from one hour on. */
    fun formatDuration(ms: Long): String {
        // Example: 3,725,000 ms is 3,725 s, giving "1:02:05"; 65,000 ms gives "1:05"; a negative
        // value gives "0:00".
        val seconds = ms.coerceAtLeast(0) / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%d:%02d", m, s)
    }

    /**
     * Per-tick driver: ages the loaded Pokémon, adds the despawn outline to [highlights] (alert
     * colours already there win) and refreshes the action bar.
     */
    fun tick(highlights: MutableMap<PokemonEntity, Int>) {
        val s = session ?: return
        val cfg = AlertsConfigs.cfg
        val now = now()
        val loaded = WildPokemonTracker.all
        // Ages of Pokémon no longer loaded are dropped, so one that loads again starts from 0.
        firstSeen.keys.retainAll(loaded.mapTo(hashSetOf()) { it.method_5667() })
        var old = 0
        for (entity in loaded) {
            // getOrPut stamps a Pokémon as it is first seen, so it becomes eligible once 30,000 ms
            // have passed since then.
            val eligible = now - firstSeen.getOrPut(entity.method_5667()) { now } >= DESPAWN_AGE_MS
            // Old Pokémon are counted even while paused; only the outline is held back then.
            if (eligible) old++
            if (cfg.recorderDespawnGlow && !s.paused) highlights.putIfAbsent(entity, if (eligible) DESPAWN_COLOR else SAFE_COLOR)
        }
        if (cfg.recorderActionBar && tickCounter++ % ACTION_BAR_EVERY_TICKS == 0) {
            // The true argument sends the text to the action bar rather than to chat.
            class_310.method_1551().field_1724?.method_7353(statusLine(s, old, loaded.size - old), true)
        }
    }

    /**
     * Example line: "● REC 1:05 • 12 spawns • 3 can despawn / 5 safe".
     */
    private fun statusLine(s: Session, old: Int, safe: Int): class_2561 = class_2561.method_43473()
        .method_10852(colored(if (s.paused) "⏸ Paused " else "● REC ", if (s.paused) ChiselColors.YELLOW else ChiselColors.RED))
        .method_10852(colored(formatDuration(s.elapsedMs), ChiselColors.WHITE))
        .method_10852(colored(" • ${s.total} spawns • ", ChiselColors.LIGHT_GRAY))
        .method_10852(colored("$old can despawn", DESPAWN_COLOR))
        .method_10852(colored(" / ", ChiselColors.DARK_GRAY))
        .method_10852(colored("$safe safe", SAFE_COLOR))

    private fun now(): Long = System.currentTimeMillis()
}
