/*
 * Holds the client's view of raid events. ingest() takes an event-type string and positional
 * string arguments and turns them into shield values, cheer countdowns and per-player maps, and
 * for some events it also writes a line through BattleLogManager. onTurn() counts the cheer
 * effects down and clear() resets everything. Renderers such as RaidHudRenderer read the state
 * through the private-set fields and the getters. The scalars are @Volatile and the maps are
 * ConcurrentHashMap, so each single write is visible to other threads, but a group of related
 * fields is not updated as one step.
 */
package com.selralor.battlehud.client.hud

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Client-side state for active raid events; ingest() fills it in, renderers read it. */
@Environment(EnvType.CLIENT)
object RaidEventStore {

    /**
     * Stays true until a SHIELD_HIT brings HP to zero or below, a SHIELD_BROKEN arrives, or
     * clear() runs.
     */
    @Volatile var shieldActive: Boolean = false; private set
    @Volatile var shieldCurrentHp: Int = 0; private set
    @Volatile var shieldMaxHp: Int = 0; private set
    /**
     * These are wall-clock timestamps, and 0 means the event has not happened since the last
     * clear(). RaidHudRenderer checks for a value above 0 before it shows a banner.
     */
    @Volatile var shieldActivatedAtMs: Long = 0; private set
    @Volatile var shieldBrokenAtMs: Long = 0; private set
    /**
     * Set to 3 by CHEER_EFFECT and lowered by onTurn(); the count never drops below zero.
     */
    @Volatile var attackCheerTurnsLeft: Int = 0; private set
    @Volatile var defenseCheerTurnsLeft: Int = 0; private set

    // Per-player persistent state, keyed by player UUID as string
    private val cheersRemaining = ConcurrentHashMap<String, Int>()
    /**
     * Holds percentages that ingest() has already clamped to 0..100.
     */
    private val teraCharge = ConcurrentHashMap<String, Int>()
    private val respawnTurns = ConcurrentHashMap<String, Int>()

    /**
     * The lookup uses UUID.toString(), so keys stored by ingest() must be in that same form. A
     * player with no entry reports 3.
     */
    fun cheersRemainingFor(uuid: UUID): Int = cheersRemaining[uuid.toString()] ?: 3
    /**
     * Returns null when there is no entry, so callers can tell an unknown value apart from zero.
     */
    fun teraChargeFor(uuid: UUID): Int? = teraCharge[uuid.toString()]
    fun respawnTurnsFor(uuid: UUID): Int? = respawnTurns[uuid.toString()]

    /**
     * Resets both timestamps along with everything else, so no banner shows until a new shield
     * event is stamped.
     */
    fun clear() {
        shieldActive = false; shieldCurrentHp = 0; shieldMaxHp = 0
        shieldActivatedAtMs = 0; shieldBrokenAtMs = 0
        cheersRemaining.clear(); teraCharge.clear()
        attackCheerTurnsLeft = 0; defenseCheerTurnsLeft = 0
        respawnTurns.clear()
    }

    /** Counts active cheer effects down by one turn. */
    fun onTurn() {
        // The guards hold the counters at zero. For example, 3 reaches 0 after three calls and
        // then stays there.
        if (attackCheerTurnsLeft > 0) attackCheerTurnsLeft--
        if (defenseCheerTurnsLeft > 0) defenseCheerTurnsLeft--
    }

    /**
     * Unknown event types are ignored. In the per-player branches, a missing argument or a
     * non-integer one ends the call through return and leaves the state unchanged.
     */
    fun ingest(eventType: String, args: List<String>) {
        when (eventType) {
            "SHIELD_ACTIVATED" -> {
                shieldActive = true
                // Max HP comes from the third argument (index 2), and a missing or non-numeric
                // value gives 0. Current HP starts equal to the max.
                shieldMaxHp = args.getOrNull(2)?.toIntOrNull() ?: 0
                shieldCurrentHp = shieldMaxHp
                shieldActivatedAtMs = System.currentTimeMillis()
                BattleLogManager.addRaidLine(
                    "⛊ Boss shield activated — Terastallized attacks break it faster!",
                    BattleLogManager.Kind.GIMMICK)
            }
            "SHIELD_HIT" -> {
                // A missing or unparseable HP keeps the previous value. For example, args [a, b]
                // leave shieldCurrentHp unchanged.
                shieldCurrentHp = args.getOrNull(2)?.toIntOrNull() ?: shieldCurrentHp
                // A positive 4th arg updates the shield's max HP.
                args.getOrNull(3)?.toIntOrNull()?.takeIf { it > 0 }?.let { shieldMaxHp = it }
                // This deactivates the shield without setting shieldBrokenAtMs, so a hit down to
                // zero shows no broken banner.
                if (shieldCurrentHp <= 0) shieldActive = false
            }
            "SHIELD_BROKEN" -> {
                // Stamping the time here is what starts RaidHudRenderer's three-second broken
                // banner.
                shieldActive = false; shieldCurrentHp = 0
                shieldBrokenAtMs = System.currentTimeMillis()
                BattleLogManager.addRaidLine("✨ Shield broken! The boss is stunned!",
                    BattleLogManager.Kind.SUPER)
            }
            "CHEERS_REMAINING" -> {
                val uuid = args.getOrNull(0) ?: return
                val remaining = args.getOrNull(1)?.toIntOrNull() ?: return
                cheersRemaining[uuid] = remaining
            }
            "TERA_CHARGE" -> {
                val uuid = args.getOrNull(0) ?: return
                val pct = args.getOrNull(1)?.toIntOrNull() ?: return
                // For example, 130 is stored as 100 and -5 as 0.
                teraCharge[uuid] = pct.coerceIn(0, 100)
            }
            "CHEER_EFFECT" -> {
                // The match is case-insensitive, and any other or missing value does nothing. HEAL
                // only writes a log line and sets no counter.
                when (args.getOrNull(0)?.uppercase()) {
                    "ATTACK" -> {
                        // A repeated cheer restarts the count at 3 instead of adding to it.
                        attackCheerTurnsLeft = 3
                        BattleLogManager.addRaidLine("⚔ Attack Cheer! Team damage up for 3 turns.",
                            BattleLogManager.Kind.GIMMICK)
                    }
                    "DEFENSE" -> {
                        defenseCheerTurnsLeft = 3
                        BattleLogManager.addRaidLine("⛨ Defense Cheer! Team defense up for 3 turns.",
                            BattleLogManager.Kind.GIMMICK)
                    }
                    "HEAL" -> {
                        BattleLogManager.addRaidLine("❤ Heal Cheer! The team recovered.",
                            BattleLogManager.Kind.HEAL)
                    }
                }
            }
            "PLAYER_RESPAWN_TIMER" -> {
                val uuid = args.getOrNull(0) ?: return
                val turns = args.getOrNull(1)?.toIntOrNull() ?: return
                respawnTurns[uuid] = turns
            }
            "PLAYER_FAINTED" -> {
                // This stores the value the same way as PLAYER_RESPAWN_TIMER, so either event sets
                // the countdown.
                val uuid = args.getOrNull(0) ?: return
                val turns = args.getOrNull(1)?.toIntOrNull() ?: return
                respawnTurns[uuid] = turns
            }
            "PLAYER_RESPAWNED" -> {
                val uuid = args.getOrNull(0) ?: return
                // Removing the entry makes respawnTurnsFor return null.
                respawnTurns.remove(uuid)
            }
        }
    }
}
