package com.selralor.battlehud.client

import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.api.PartyRoster
import com.selralor.battlehud.api.StatStage
import com.selralor.battlehud.client.hud.AbilityPopupRenderer
import com.selralor.battlehud.client.hud.BattleLogManager
import com.selralor.battlehud.client.hud.EffectDurationTracker
import com.selralor.battlehud.client.hud.FloatingDamageRenderer
import com.selralor.battlehud.client.hud.PartyRosterRenderer
import com.selralor.battlehud.net.BattleRevealPayload
import com.selralor.battlehud.net.BattleSnapshotPayload
import com.selralor.battlehud.net.RevealKind
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import java.util.Collections
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt

/**
 * Client-side home for everything BattleHUD panels need to render:
 *  - [field] + per-tile volatiles + stat stages, replaced wholesale on each
 *    [BattleSnapshotPayload].
 *  - per-Pokémon known moves + revealed ability/item union-merged
 *    from [BattleRevealPayload] events.
 *  - [roster] set via [ingestRoster].
 *
 * A `battleId` change clears accumulated reveals — a new battle never inherits
 * info from the previous one.
 */
@Environment(EnvType.CLIENT)
object BattleInfoStore {

    @Volatile private var battleId: UUID? = null

    @Volatile var field: BattleSnapshot? = null
        private set

    @Volatile var roster: PartyRoster? = null
        private set

    /** Pnx → state for tile rendering (volatiles + stages). */
    @Volatile private var tilesByPnx: Map<String, TileData> = emptyMap()

    @Environment(EnvType.CLIENT)
    private class TileData(val volatiles: List<String>, val statStages: List<StatStage>)

    /** Pokémon UUID → set of revealed move ids (insertion-ordered). */
    private val revealedMoves = ConcurrentHashMap<UUID, MutableSet<String>>()

    /** Pokémon UUID → (moveId → count). How many times each revealed move has
     *  been used this battle. */
    private val revealedMoveUsage = ConcurrentHashMap<UUID, ConcurrentHashMap<String, Int>>()

    /** Pokémon UUID → revealed ability id (most-recent wins). */
    private val revealedAbility = ConcurrentHashMap<UUID, String>()

    /** Pokémon UUID → revealed item id (most-recent wins). */
    private val revealedItem = ConcurrentHashMap<UUID, String>()

    /** Pokémon UUID → cumulative fraction of max HP lost this battle, capped at 1.
     *  Updated only from HP-change reveals. */
    private val damageTaken = ConcurrentHashMap<UUID, Float>()

    /** Pokémon UUID → last-seen HP fraction so we can diff on the next reveal. */
    private val lastHpFraction = ConcurrentHashMap<UUID, Float>()

    /** Pokémon UUID → last-seen raw HP (current value, not fraction), diffed
     *  against the next reveal to show exact HP amounts in the log. */
    private val lastHpRaw = ConcurrentHashMap<UUID, Float>()

    /** Pokémon UUID → latest display name seen attached to that UUID.
     *  Used when the live battle can't resolve the name any more. */
    private val lastKnownName = ConcurrentHashMap<UUID, String>()

    /** UUID → just-observed cause from a cause reveal, held briefly so
     *  the next HP reveal for the same UUID can pick it up. */
    @Environment(EnvType.CLIENT)
    private class PendingCause(val raw: String, val at: Long)
    private val pendingCauses = ConcurrentHashMap<UUID, PendingCause>()

    /**
     * Handle a [BattleRevealPayload]: records moves and their usage counts,
     * abilities and items, routes HP changes to [onDamageReveal] and stashes
     * cause reveals for the next HP change of the same Pokémon.
     */
    fun ingestReveal(payload: BattleRevealPayload) {
        ensureBattle(payload.battleId)
        // Unknown kinds are ignored, but ensureBattle has already run, so a new battleId still
        // clears state.
        val kind = RevealKind.fromId(payload.kind) ?: return
        when (kind) {
            RevealKind.MOVE -> {
                // The first reveal fixes a move's position in the list. Repeats are not added
                // again but are still counted below.
                revealedMoves.computeIfAbsent(payload.pokemonUuid) { Collections.synchronizedSet(LinkedHashSet()) }
                    .add(payload.valueId)
                revealedMoveUsage.computeIfAbsent(payload.pokemonUuid) { ConcurrentHashMap() }
                    .merge(payload.valueId, 1) { a, b -> a + b }
                BattleLogManager.registerMove(payload.valueId)
            }
            RevealKind.ABILITY -> {
                revealedAbility[payload.pokemonUuid] = payload.valueId
                BattleLogManager.registerAbility(payload.valueId)
                onAbilityReveal(payload.pokemonUuid, payload.valueId)
            }
            RevealKind.ITEM -> {
                revealedItem[payload.pokemonUuid] = payload.valueId
                BattleLogManager.registerItem(payload.valueId)
            }
            RevealKind.DAMAGE -> onDamageReveal(payload.pokemonUuid, payload.pnx, payload.valueId)
            RevealKind.CAUSE -> {
                // A newer cause replaces an earlier one that was never claimed.
                pendingCauses[payload.pokemonUuid] = PendingCause(payload.valueId, System.currentTimeMillis())
            }
        }
    }

    /**
     * Drive the ability popup banner for the revealed Pokémon, if it is
     * currently active in the live battle. It counts as a foe when it isn't
     * on the local player's side.
     */
    private fun onAbilityReveal(pokemonUuid: UUID, abilityId: String) {
        val battle = com.cobblemon.mod.common.client.CobblemonClient.battle ?: return
        // Find the ActiveClientBattlePokemon by UUID match (either side).
        val pokemon = battle.sides
            .flatMap { it.activeClientBattlePokemon }
            .firstOrNull { it.battlePokemon?.uuid == pokemonUuid }
            ?: return
        val bp = pokemon.battlePokemon ?: return
        // No banner is shown if the name can't be resolved.
        val pokemonName = bp.displayName.string ?: return
        // The local player's side is side1 if it holds our own actor, otherwise side2.
        val myActorUuid = class_310.method_1551().field_1724?.method_5667()
        val mySide = if (myActorUuid != null && battle.side1.actors.any { it.uuid == myActorUuid }) {
            battle.side1
        } else {
            battle.side2
        }
        // Pokémon are compared by identity. When no local actor is found, side2 is taken as ours.
        val isFoe = mySide.activeClientBattlePokemon.none { it === pokemon }
        AbilityPopupRenderer.trigger(pokemonName, prettify(abilityId), isFoe)
    }

    /**
     * Reveal payload was an HP change. We diff against the Pokémon's last
     * known HP fraction and add the positive delta to [damageTaken].
     * Healing (negative delta) only updates the last-seen fraction without
     * reducing recorded damage. Damage is shown as a floating number; both
     * are logged to the combat log.
     */
    private fun onDamageReveal(pokemonUuid: UUID, pnx: String, valueId: String) {
        // Claim any pending cause for this Pokémon; causes older than 2 s are ignored.
        val cause = pendingCauses.remove(pokemonUuid)
        // The cause is removed even when it is too old, so a stale cause can never attach to a
        // later HP change. For example, a cause at t=0 and an HP reveal at t=2500 ms gives null.
        val causeRaw: String? = cause?.takeIf {
            System.currentTimeMillis() - it.at <= 2_000
        }?.raw
        // valueId is either "cur/max" or a percentage.
        val newFrac = parseHpFraction(valueId) ?: return
        val newRaw  = parseHpCurrent(valueId)
        val prev = lastHpFraction[pokemonUuid]
        if (prev == null) {
            // First HP event for this Pokémon — treat as a baseline.
            lastHpFraction[pokemonUuid] = newFrac
            newRaw?.let { lastHpRaw[pokemonUuid] = it }
            return
        }
        // For example, prev 0.80 and new 0.55 gives 0.25, which is damage and shows 25. New 0.90
        // gives -0.10, which is a heal and logs 10.
        val rawDelta = prev - newFrac
        val isHeal = rawDelta < 0f
        val delta = kotlin.math.abs(rawDelta)
        // Changes of exactly 0.005 or less are neither shown nor logged.
        if (delta > 0.005f) {
            if (!isHeal) {
                // The total is capped at 1, so 0.7 + 0.5 is stored as 1.0.
                damageTaken.merge(pokemonUuid, delta) { a, b -> minOf(a + b, 1f) }
            }
            // Only changes above 0.005 get here, so the rounded percentage is at least 1 and chip
            // damage still shows a row in the log. Only damage gets a floating number.
            val pct = (delta * 100).roundToInt()
            if (!isHeal) FloatingDamageRenderer.trigger(pokemonUuid, pnx, pct)

            // Resolve the target's display name among the live actives.
            val battle = com.cobblemon.mod.common.client.CobblemonClient.battle
            val allActives = battle?.sides?.flatMap { it.activeClientBattlePokemon }
            // First try UUID match.
            var targetName: String? =
                allActives
                    ?.firstOrNull { it.battlePokemon?.uuid == pokemonUuid }
                    ?.battlePokemon?.displayName?.string
            // Then try pnx match.
            if (targetName == null) {
                targetName = allActives
                    ?.firstOrNull { it.getPNX() == pnx }
                    ?.battlePokemon?.displayName?.string
            }
            // Last resort: cached name observed for this UUID earlier in
            // the battle.
            if (targetName == null) {
                targetName = lastKnownName[pokemonUuid]
                // Damage and the floating number have already been recorded by this point; only
                // the log row is skipped.
                if (targetName == null) {
                    // Truly unknown — stash the baseline so the next
                    // delta doesn't double-count.
                    lastHpFraction[pokemonUuid] = newFrac
                    newRaw?.let { lastHpRaw[pokemonUuid] = it }
                    return
                }
            }
            // Opportunistically refresh the cache for next time.
            lastKnownName[pokemonUuid] = targetName

            // Exact HP amount from the previous and new raw HP, if both are known.
            val rawAmount: Int? = run {
                // This must run before lastHpRaw is updated at the end of the method. For example,
                // a previous 120 and a new 87 give 33, and an unchanged raw value gives null.
                val prevRaw = lastHpRaw[pokemonUuid]
                if (prevRaw != null && newRaw != null) {
                    kotlin.math.round(kotlin.math.abs(prevRaw - newRaw))
                        .toInt()
                        .takeIf { it > 0 }
                } else null
            }

            // Parse the cause string for structured display on the
            // combat log. Forms:
            //   "move:id:userUuid"   — damaging move
            //   "effect:id"          — effect (status tick etc.)
            var causeMoveName: String? = null
            var causeUserName: String? = null
            var causeEffectId: String? = null
            if (causeRaw != null) {
                when {
                    causeRaw.startsWith("effect:") -> {
                        val id = causeRaw.removePrefix("effect:")
                        // "effect:" with a blank id records no effect.
                        causeEffectId = id.ifBlank { null }
                    }
                    causeRaw.startsWith("move:") -> {
                        // With limit 3, any further colons stay inside the third part.
                        val parts = causeRaw.split(":", limit = 3)
                        causeMoveName = parts.getOrNull(1)?.let { id ->
                            runCatching {
                                com.cobblemon.mod.common.api.moves.Moves.getByName(id)?.displayName?.string
                            }.getOrNull()
                        }
                        // A blank or malformed UUID gives null. A valid one is named from the live
                        // actives, then from the cache.
                        causeUserName = parts.getOrNull(2)
                            ?.takeIf { it.isNotBlank() }
                            ?.let { runCatching { UUID.fromString(it) }.getOrNull() }
                            ?.let { uuid ->
                                allActives?.firstOrNull { it.battlePokemon?.uuid == uuid }
                                    ?.battlePokemon?.displayName?.string
                                    ?: lastKnownName[uuid]
                            }
                    }
                }
            }

            BattleLogManager.addHpChange(
                targetName = targetName,
                deltaPercent = pct,
                isHeal = isHeal,
                rawAmount = rawAmount,
                causeMoveName = causeMoveName,
                causeUserName = causeUserName,
                causeEffectId = causeEffectId
            )
        }
        // The baseline moves even when the change is too small to show, so a run of steps at or
        // below 0.5% never adds up to a shown change.
        lastHpFraction[pokemonUuid] = newFrac
        newRaw?.let { lastHpRaw[pokemonUuid] = it }
    }

    /**
     * Extract the current HP numerator from an "X/Y" reveal valueId —
     * returns null if there is no numerator before a '/'.
     */
    private fun parseHpCurrent(s: String): Float? {
        val slash = s.indexOf('/')
        // A missing or leading '/' gives null, so the percentage form never yields a raw value.
        if (slash <= 0) return null
        return s.substring(0, slash).toFloatOrNull()
    }

    /**
     * Parse an HP reveal "X/Y" → fraction in [0, 1]; or a raw value already
     * in [0, 100] percent → fraction. Returns null when the string is blank
     * or unparseable so callers can skip without poisoning the diff state.
     */
    private fun parseHpFraction(s: String): Float? {
        if (s.isBlank()) return null
        val slash = s.indexOf('/')
        if (slash > 0) {
            val cur = s.substring(0, slash).toFloatOrNull() ?: return null
            val max = s.substring(slash + 1).toFloatOrNull() ?: return null
            // "30/0" returns null rather than dividing by zero.
            if (max <= 0f) return null
            // For example, "45/180" gives 0.25 and "250/200" is clamped to 1.
            return (cur / max).coerceIn(0f, 1f)
        }
        // Without a slash the value is read as a percentage, so "37.5" gives 0.375 and "150" gives
        // 1.
        return s.toFloatOrNull()?.let { (it / 100f).coerceIn(0f, 1f) }
    }

    /** Underscores become spaces; hyphen-separated parts get a capitalised
     *  first letter and are joined with spaces. */
    private fun prettify(id: String): String =
        id.replace('_', ' ')
            .split('-')
            .joinToString(" ") { part ->
                part.replaceFirstChar { it.uppercase() }
            }

    /** Total cumulative HP damage taken this battle for the given Pokémon, in
     *  range 0..1. Returns 0 if no HP-change reveal has been seen yet
     *  for that UUID. */
    fun damageTakenFor(uuid: UUID): Float = damageTaken[uuid] ?: 0f

    /**
     * Accept a snapshot from the server. If the battleId matches the current
     * one, just overwrite. If it's a new battle, fully clear reveals first.
     */
    fun ingestSnapshot(payload: BattleSnapshotPayload) {
        // A payload without a snapshot leaves all state, including the battle id, untouched.
        val snap = payload.snapshot ?: return
        ensureBattle(snap.battleId)
        field = snap
        // This replaces the whole map. A pnx missing from the snapshot yields empty lists, and for
        // a duplicate pnx the last tile wins.
        tilesByPnx = snap.tiles.associate { it.pnx to TileData(it.volatiles, it.statStages) }
        // Drop effect-duration entries that don't match this snapshot.
        EffectDurationTracker.pruneAbsent(snap)

        // Seed last-seen HP from the live ActiveClientBattlePokemon so the first
        // diff isn't a whole-fraction jump (e.g. opening snapshot at 50%HP would
        // otherwise record an immediate 50% "damage taken"). Tiles are matched
        // to the live battlers by Pokémon UUID.
        seedHpBaselines(snap)
    }

    private fun seedHpBaselines(snap: BattleSnapshot) {
        val battle = com.cobblemon.mod.common.client.CobblemonClient.battle ?: return
        val sides = battle.sides
        val actives: List<com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon> =
            sides.flatMap { it.activeClientBattlePokemon }

        for (tile in snap.tiles) {
            val match = actives.firstOrNull { it.battlePokemon?.uuid == tile.pokemonUuid } ?: continue
            val bp = match.battlePokemon ?: continue

            // Also warm the name cache so the first HP reveal in this
            // battle can attribute itself correctly.
            val liveName = bp.displayName.string
            if (liveName.isNotBlank()) lastKnownName[tile.pokemonUuid] = liveName

            // Only lastHpFraction is seeded, so the first reveal after seeding has no previous raw
            // value and logs no exact amount.
            if (lastHpFraction.containsKey(tile.pokemonUuid)) continue   // don't overwrite reveals
            // A flat HP is divided by maxHp, so 60 of 120 gives 0.5. Otherwise hpValue is used as
            // the fraction directly.
            val frac: Float = if (bp.isHpFlat) {
                val max = bp.maxHp
                // A max of zero or below leaves this tile without a baseline, so its first reveal
                // becomes the baseline instead.
                if (max <= 0f) continue
                bp.hpValue / max
            } else {
                bp.hpValue
            }
            lastHpFraction[tile.pokemonUuid] = frac.coerceIn(0f, 1f)
        }
    }

    /** Accept a roster from the server. Cleared on battleId change too. */
    fun ingestRoster(roster: PartyRoster) {
        ensureBattle(roster.battleId)
        this.roster = roster
    }

    fun volatilesFor(pnx: String): List<String> = tilesByPnx[pnx]?.volatiles ?: emptyList()

    fun statStagesFor(pnx: String): List<StatStage> = tilesByPnx[pnx]?.statStages ?: emptyList()

    /**
     * A synchronized set must be iterated under its own lock, so the copy is taken inside it.
     */
    fun revealedMovesFor(uuid: UUID): List<String> =
        revealedMoves[uuid]?.let { set ->
            synchronized(set) { set.toList() }
        } ?: emptyList()

    fun abilityFor(uuid: UUID): String? = revealedAbility[uuid]

    fun itemFor(uuid: UUID): String? = revealedItem[uuid]

    /** How many times [moveId] has been used by [uuid] this battle. Returns
     *  0 when no move reveal has been observed for that pair yet. */
    fun moveUsageFor(uuid: UUID, moveId: String): Int =
        revealedMoveUsage[uuid]?.get(moveId) ?: 0

    /** Drops every reveal and all state held for the current battle. */
    fun clear() {
        // Renderer and portrait state is reset along with the store.
        battleId = null
        field = null
        roster = null
        tilesByPnx = emptyMap()
        revealedMoves.clear()
        revealedMoveUsage.clear()
        revealedAbility.clear()
        revealedItem.clear()
        damageTaken.clear()
        lastHpFraction.clear()
        lastHpRaw.clear()
        lastKnownName.clear()
        pendingCauses.clear()
        AbilityPopupRenderer.clear()
        FloatingDamageRenderer.clear()
        // Drop portrait state held against the old battle.
        PartyRosterRenderer.clearPortraitStates()
    }

    /** Drops everything tracked for a single Pokémon. */
    fun forgetPokemon(uuid: UUID) {
        // The battle id, snapshot, tiles and roster are kept.
        revealedMoves.remove(uuid)
        revealedMoveUsage.remove(uuid)
        revealedAbility.remove(uuid)
        revealedItem.remove(uuid)
        damageTaken.remove(uuid)
        lastHpFraction.remove(uuid)
        lastHpRaw.remove(uuid)
        lastKnownName.remove(uuid)
        pendingCauses.remove(uuid)
    }

    private fun ensureBattle(id: UUID) {
        // Any payload carrying a different id, including the first one while battleId is still
        // null, drops all reveals, the snapshot, the roster and the renderer state before the
        // payload is applied.
        if (battleId != id) {
            // clear() resets battleId to null, so the new id must be stored after it; storing it
            // first would wipe it straight away.
            clear()
            battleId = id
        }
    }
}
