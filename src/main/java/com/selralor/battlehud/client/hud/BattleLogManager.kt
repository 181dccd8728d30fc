package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.client.CobblemonClient
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.core.client.EclipseCoreClient

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310

/**
 * Holds the in-battle log and the side tables (move colors, ability, item and
 * move ids by display name) used for hover info on log lines.
 */
@Environment(EnvType.CLIENT)
object BattleLogManager {

    // Oldest rows are dropped once the log grows past this count.
    private const val MAX_ENTRIES = 5000

    /** Categories used to pick a color + icon in the widget. */
    @Environment(EnvType.CLIENT)
    enum class Kind {
        PLAIN, CRIT, SUPER, NOT_VERY, MISS, FAINT, SWITCH, FIELD, GIMMICK, OWN_TURN, TURN,
        HP, HEAL, STAT_UP, STAT_DOWN, STATUS, CATCH,
    }

    /** Which side of the active battle an action belongs to. */
    @Environment(EnvType.CLIENT)
    enum class ActionSide { PLAYER, FOE, NEUTRAL }

    /**
     * One row in the in-battle log.
     *
     * [causeMove] is set on standalone HP rows whose move line was not found;
     * a later "<mon> used <move>" line for that move pulls them into itself.
     */
    @Environment(EnvType.CLIENT)
    data class Entry(
        val text: String,
        val kind: Kind,
        val actionSide: ActionSide = ActionSide.NEUTRAL,
        val at: Long = System.currentTimeMillis(),
        // Set on follow-up rows after a weld so they are not pulled into
        // another move line.
        val settled: Boolean = false,
        val causeMove: String? = null,
    )

    private val entries: ArrayDeque<Entry> = ArrayDeque()

    /**
     * Effect-damage rows ("Pikachu took 12% — Leech Seed") held back instead of
     * being added live. They are released after the next ingested line, or by
     * [tick] once [EFFECT_ROW_HOLD_MS] has passed.
     */
    private val heldEffectRows: ArrayDeque<Entry> = ArrayDeque()
    private const val EFFECT_ROW_HOLD_MS = 1500L

    // Immutable List view handed out by all(). Rebuilt lazily there, only
    // after entries changed.
    private var snapshot: List<Entry> = emptyList()

    private var snapshotDirty: Boolean = false

    /** Bumped every time entries change. */
    var version: Long = 0
        private set

    /** Bumped whenever a hover-info source (moveColors / *IdsByName) changes
     * or the log is cleared. Distinct from [version]: no new log line needs
     * to have been appended. */
    var revealVersion: Long = 0
        private set

    fun all(): List<Entry> {
        if (snapshotDirty) {
            // toList copies, so a list already returned by all() does not change when entries
            // later mutate.
            snapshot = entries.toList()
            snapshotDirty = false
        }
        return snapshot
    }

    fun clear() {
        entries.clear()
        // Held effect rows are dropped without entering the log.
        heldEffectRows.clear()
        moveColors.clear()
        abilityIdsByName.clear()
        itemIdsByName.clear()
        moveIdsByName.clear()
        markEntriesChanged()
        revealVersion++
    }

    /** Every path that mutates [entries] funnels through here, so adding a
     * future mutator can't forget to bump the version and leave widgets stale. */
    private fun markEntriesChanged() {
        snapshotDirty = true
        version++
    }

    /** Append [entry], trim to [MAX_ENTRIES], and mark changed. The single
     * funnel for every new row so the trim + bump can't drift. */
    private fun appendEntry(entry: Entry) {
        entries.addLast(entry)
        // Every append goes through here, so removing one row is enough to keep size at
        // MAX_ENTRIES.
        if (entries.size > MAX_ENTRIES) entries.removeFirst()
        markEntriesChanged()
    }

    // ---- Move-color side table ----
    //
    // Every registered move is stored here so later lines can pick the right
    // tint from the move's ElementalType.

    /**
     * Move display name -> **ARGB** color int (alpha `0xFF` high byte) derived
     * from the move's `elementalType.hue`. Encoded with full alpha so callers
     * can paint it directly without an `or 0xFF000000` mask.
     */
    val moveColors: MutableMap<String, Int> = ConcurrentHashMap()

    /** Ability display name -> ability id (e.g. "Huge Power" -> "hugepower"). */
    val abilityIdsByName: MutableMap<String, String> = ConcurrentHashMap()

    /** Held item display name -> item id (e.g. "Choice Scarf" -> "choice_scarf"). */
    val itemIdsByName: MutableMap<String, String> = ConcurrentHashMap()

    /** Move display name -> move id (e.g. "Earthquake" -> "earthquake"). */
    val moveIdsByName: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * Register a move by id so we can look up its type color when its name
     * shows up in a chat line. Cheap (one Moves.getByName call); safe to call
     * for every move in a moveset.
     */
    fun registerMove(moveId: String) {
        // An id that fails to resolve, or throws, registers nothing.
        val template = runCatching { Moves.getByName(moveId) }.getOrNull() ?: return
        val name = runCatching { template.displayName.string }.getOrNull() ?: return
        if (name.isBlank()) return
        // elementalType.hue is 0xRRGGBB; force alpha 0xFF so the value is an
        // ARGB int callers can paint directly. The mask keeps the hue out of
        // the alpha bits.
        val color = (0xFF000000L.toInt()) or (template.elementalType.hue and 0xFFFFFF)
        val previous = moveColors.put(name, color)
        // put returns the old value, so revealVersion only moves when the color is new or
        // different.
        if (previous != color) revealVersion++
        moveIdsByName[name] = moveId
    }

    /** Resolve a localized ability name -> ability id and store in the side table. */
    fun registerAbility(abilityId: String) {
        val display = runCatching { class_2561.method_43471("cobblemon.ability.$abilityId").string }.getOrNull() ?: return
        // A display that still starts with "cobblemon." is taken as an unresolved key and skipped,
        // so abilities without a translation are never stored.
        if (display.isNotBlank() && !display.startsWith("cobblemon.")) {
            if (abilityIdsByName.put(display, abilityId) != abilityId) revealVersion++
        }
    }

    /** Resolve a localized item name -> item id and store it (for bag tooltips). */
    fun registerItem(itemId: String) {
        val display = runCatching { class_2561.method_43471("cobblemon.held_item.$itemId").string }.getOrNull()
        // Items are always stored. An unresolved name falls back to the id, e.g. "choice_scarf"
        // becomes "Choice scarf", with only the first letter raised.
        val key = if (display.isNullOrBlank() || display.startsWith("cobblemon.")) {
            itemId.replace("_", " ").replaceFirstChar { it.uppercase() }
        } else display
        if (itemIdsByName.put(key, itemId) != itemId) revealVersion++
    }

    /**
     * Raid lines skip classification, the raid filter and the battle check, and are always
     * NEUTRAL.
     */
    fun addRaidLine(text: String, kind: Kind) {
        appendEntry(Entry(text, kind, ActionSide.NEUTRAL))
    }

    // ---- Ingest ---------------------------------------------------------------

    fun ingestRaw(text: String) {
        ingestRawLine(text)
        // Held effect rows go into the log after every line, whatever this
        // line did.
        releaseHeldEffectRows()
    }

    private fun ingestRawLine(text: String) {
        val plain = text.trim()
        // Blank lines return before ensureSubscribed, so they can't trigger a battle reset.
        if (plain.isBlank()) return
        ensureSubscribed()
        val kind = classify(plain)
        var display = plain
        // Turn headers are shown normalised as "Turn N".
        if (kind == Kind.TURN) {
            // "It is now turn 12" is displayed as "Turn 12". Without a number the trimmed line is
            // kept.
            val n = TURN_NUMBER_REGEX.find(plain)
            if (n != null) display = "Turn ${n.groupValues[1]}"
            // runCatching keeps a failure in the raid store from stopping the line being logged.
            runCatching { RaidEventStore.onTurn() }
        }
        // Checked after classification because the filter lets turn, own-turn, field and gimmick
        // kinds through.
        if (suppressedByRaidFilter(plain, kind)) return

        // Fold this "<mon> used <move>!" line into the consecutive HP entries it
        // landed, so the bubble reads "<mon> used <move> → <mon> took N (P%)"
        // instead of floating the damage bubble separately.
        //
        // Pull only HP entries we're confident belong to this move (exact
        // causeMove match, fresh). Anything that doesn't match is a damage from
        // a different move and stays in place. Without that gate, back-to-back
        // moves into the same target would collapse their damage rows together
        // onto whichever move spoke last.
        val isMoveUse = kind == Kind.PLAIN && plain.contains(" used ")
        if (isMoveUse) {
            val thisMove = moveNameFrom(plain)
            if (thisMove != null) {
                val now = System.currentTimeMillis()
                val pulled = mutableListOf<Entry>()
                // Only a contiguous run at the tail is pulled, at most 4 rows, and it stops at the
                // first row that isn't eligible. Older matching rows behind a non-matching one
                // stay where they are.
                while (entries.isNotEmpty() && pulled.size < 4) {
                    val tail = entries.last()
                    val eligible = tail.kind == Kind.HP &&
                        !tail.settled &&
                        tail.causeMove == thisMove &&
                        // Already welded to an earlier move line? It belongs
                        // to that move, not this one.
                        !tail.text.contains(" → ") &&
                        (now - tail.at) <= 3000L
                    if (!eligible) break
                    pulled += entries.removeLast()
                }
                if (pulled.isNotEmpty()) {
                    // Rows were pulled newest first, so this reverses them to log order. The
                    // oldest pulled row's text is welded onto the move line, and the rest follow
                    // it.
                    val ordered = pulled.reversed()
                    // The welded row gets a fresh timestamp, and its side is taken from the move
                    // line, not from the damage row.
                    appendEntry(Entry(
                        text = plain + " → " + ordered.first().text,
                        kind = Kind.HP,
                        actionSide = detectActionSide(plain),
                    ))
                    // The follow-up rows come after the welded line, marked
                    // settled. The first one is the welded source; don't
                    // re-add it.
                    for (e in ordered.drop(1)) appendEntry(e.copy(settled = true))
                    // Returns so the move line is not appended a second time.
                    return
                }
            }
        }

        appendEntry(Entry(display, kind, detectActionSide(plain)))
    }

    /**
     * Raid battles with the "own actions only" setting: hide a line whose
     * earliest named Pokémon belongs to a teammate, unless the line also names
     * one of the player's own active Pokémon. Turn, own-turn, field and gimmick
     * lines always pass.
     */
    private fun suppressedByRaidFilter(text: String, kind: Kind): Boolean {
        if (!EclipseCoreClient.isInRaidBattle) return false
        if (!BattleHudClientConfigs.cfg.raidLogOwnActionsOnly) return false
        if (kind == Kind.TURN || kind == Kind.OWN_TURN || kind == Kind.FIELD || kind == Kind.GIMMICK) return false
        // Without a battle or a local player, nothing is suppressed.
        val battle = CobblemonClient.battle ?: return false
        val player = class_310.method_1551().field_1724 ?: return false
        val playerUuid = player.method_5667() ?: return false
        // Own names are read from side1 only. If the player is not an actor there, the set is
        // empty.
        val myNames = battle.side1.actors.firstOrNull { it.uuid == playerUuid }
            ?.activePokemon?.mapNotNull { it.battlePokemon?.displayName?.string }?.toSet()
            ?: emptySet()
        val allyNames = battle.side1.actors.filter { it.uuid != playerUuid }
            .flatMap { it.activePokemon }
            .mapNotNull { it.battlePokemon?.displayName?.string }
            .toSet()
            .minus(myNames)
        // Names that also belong to the player's active Pokémon are removed, so a shared name
        // never counts as an ally.
        val bossNames = battle.side2.activeClientBattlePokemon.toList()
            .mapNotNull { it.battlePokemon?.displayName?.string }.toSet()
        // The first known name in the line is the mon doing the thing.
        var bestIdx = Int.MAX_VALUE
        var allyOwned = false
        for (name in myNames) {
            val idx = text.indexOf(name)
            // The check is strictly earlier, so on a tie the earlier loop wins: own names, then
            // boss names, then ally names. A line is only treated as an ally's when an ally name
            // occurs strictly first.
            if (idx in 0 until bestIdx) {
                bestIdx = idx; allyOwned = false
            }
        }
        for (name in bossNames) {
            val idx = text.indexOf(name)
            if (idx in 0 until bestIdx) {
                bestIdx = idx; allyOwned = false
            }
        }
        for (name in allyNames) {
            val idx = text.indexOf(name)
            if (idx in 0 until bestIdx) {
                bestIdx = idx; allyOwned = true
            }
        }
        if (!allyOwned) return false
        // Even an ally-led line stays if any own active name appears anywhere in it.
        return myNames.none { text.contains(it) }
    }

    /** Leading "<mover> used <move>" name as it appears in the log, non-blank. */
    private fun moveNameFrom(text: String): String? {
        // With no " used " the default "" makes this return null. Example: "Pikachu used
        // Thunderbolt on the opponent!" gives "Thunderbolt", and "Pikachu used Thunderbolt! → Foe
        // took 12%" gives "Thunderbolt".
        var name = text.substringAfter(" used ", "").substringBefore(" → ")
        if (name.isBlank()) return null
        // Strip "on the ground/opponent" etc. Keep only the bare move name.
        val onIdx = name.indexOf(" on ")
        if (onIdx >= 0) name = name.substring(0, onIdx)
        return name.trim().trimEnd('!', '.').trim().takeIf { it.isNotBlank() }
    }

    fun addHpChange(
        targetName: String,
        deltaPercent: Int,
        isHeal: Boolean,
        rawAmount: Int? = null,
        // The move that caused this damage and who used it. When set and the
        // move was just used, we fold the damage INTO the move's log entry
        // ("X used Y → Pikachu took N (P%)") instead of adding a separate
        // floating row. That keeps move + outcome on one line and guarantees the
        // damage can't land on, or overwrite, a different move line.
        causeMoveName: String? = null,
        causeUserName: String? = null,
        // When non-null this damage came from a continuous effect (Leech Seed,
        // burn, toxic, …) rather than a move. The row gets the effect name
        // appended and is held in [heldEffectRows] before entering the log.
        causeEffectId: String? = null,
    ) {
        // Zero or negative deltas are dropped for heals and damage alike.
        if (deltaPercent <= 0) return
        val verb = if (isHeal) "healed" else "took"
        // Show the absolute HP when known: "X took 369 (71%)" / "healed 50 (10%)".
        val amount = if (rawAmount != null) "$rawAmount ($deltaPercent%)" else "$deltaPercent%"
        var body = "$targetName $verb $amount"

        // Move-caused damage: append to the move's log line when present.
        if (!isHeal && causeMoveName != null) {
            val now = System.currentTimeMillis()
            val lower = maxOf(0, entries.size - 6)
            for (i in entries.indices.reversed()) {
                if (i < lower) break
                val e = entries[i]
                // Stops at the first row older than 5000 ms. The scan runs newest to oldest and is
                // capped at the last 6 rows, so a matching move line further back is never found.
                if (now - e.at > 5000L) break
                if (e.kind == Kind.PLAIN &&
                    e.text.contains(" used ") &&
                    !e.text.contains(" → ") &&
                    moveNameFrom(e.text) == causeMoveName &&
                        (causeUserName == null || moverNames(e.text, causeUserName))
                ) {
                    // The row is replaced in place, so it keeps its original timestamp and action
                    // side and the size doesn't change. That is why only markEntriesChanged is
                    // called here, not appendEntry.
                    entries[i] = e.copy(text = "${e.text} → $body", kind = Kind.HP)
                    markEntriesChanged()
                    return
                }
            }
            // No move line to attach to (not yet logged, or already too old):
            // fall back to a standalone row, tagged so the move line can still
            // pull it in when it arrives.
            appendEntry(Entry(body, Kind.HP, detectActionSide(body),
                causeMove = causeMoveName))
            return
        }

        // Effect-caused damage: hold the row; it is released after the next
        // ingested line or once EFFECT_ROW_HOLD_MS has passed.
        if (!isHeal && causeEffectId != null) {
            // Example: "Pikachu took 12 (6%) — Leech Seed". Unknown ids are shown raw.
            body = "$body — ${prettyEffect(causeEffectId)}"
            // A held row is not in entries yet, so all() and version don't reflect it until it is
            // released.
            heldEffectRows.addLast(
                Entry(body, Kind.HP, detectActionSide(body))
            )
            return
        }
        // Heals always land here as their own row; causeMoveName and causeEffectId are ignored for
        // them.
        appendEntry(Entry(body, if (isHeal) Kind.HEAL else Kind.HP, detectActionSide(body)))
    }

    /** Called after each ingested line: moves every held effect row into the
     * log, oldest first. */
    private fun releaseHeldEffectRows() {
        while (heldEffectRows.isNotEmpty()) {
            appendEntry(heldEffectRows.removeFirst())
        }
    }

    /** Drain effect rows whose hold window has elapsed, so a held row surfaces
     * on its own even when no further line arrives. */
    fun tick() {
        if (heldEffectRows.isEmpty()) return
        val now = System.currentTimeMillis()
        // The hold is measured from when the row was built in addHpChange. Release is oldest first
        // and stops at the first row still inside the window, so rows come out in order.
        while (heldEffectRows.isNotEmpty() && now - heldEffectRows.first().at >= EFFECT_ROW_HOLD_MS) {
            appendEntry(heldEffectRows.removeFirst())
        }
    }

    /** Friendly name for an [EFFECT_NAMES] id. Falls back to the raw id
     * for any value not in the curated map, so the bubble still reads
     * passably for an effect we didn't anticipate. */
    private fun prettyEffect(id: String): String = EFFECT_NAMES[id] ?: id

    /** True if the mover of [rowText] (the part before " used ") is [user],
     * or ends with "'s [user]" / "’s [user]". */
    private fun moverNames(rowText: String, user: String): Boolean {
        val mover = rowText.substringBefore(" used ").trim()
        // Accepts both the ASCII and the typographic apostrophe, e.g. "Ally’s Pikachu" matches
        // user "Pikachu".
        return mover == user || mover.endsWith("'s $user") || mover.endsWith("’s $user")
    }

    /**
     * Resolve which side of the active battle this message is about by looking
     * for the display names of each side's active Pokémon in [text]. Messages
     * that name none of them return [ActionSide.NEUTRAL].
     */
    fun detectActionSide(text: String): ActionSide {
        val battle = CobblemonClient.battle ?: return ActionSide.NEUTRAL
        val player = class_310.method_1551().field_1724 ?: return ActionSide.NEUTRAL
        val playerUuid = player.method_5667() ?: return ActionSide.NEUTRAL
        // The player's side is the one holding an actor with the player's uuid.
        val playerSide = if (battle.side1.actors.any { it.uuid == playerUuid }) {
            battle.side1
        } else {
            battle.side2
        }
        val playerNames = playerSide.activeClientBattlePokemon.toList()
            .mapNotNull { it.battlePokemon?.displayName?.string }
            .toSet()
        val foeSide = if (playerSide === battle.side1) battle.side2 else battle.side1
        val foeNames = foeSide.activeClientBattlePokemon.toList()
            .mapNotNull { it.battlePokemon?.displayName?.string }
            .toSet()
        // The side whose name occurs earliest in the message wins.
        var winner = ActionSide.NEUTRAL
        var earliest = Int.MAX_VALUE
        // The check is strictly earlier, so on equal positions the player side wins over the foe
        // side.
        for (name in playerNames) {
            val idx = text.indexOf(name)
            if (idx in 0 until earliest) {
                earliest = idx; winner = ActionSide.PLAYER
            }
        }
        for (name in foeNames) {
            val idx = text.indexOf(name)
            if (idx in 0 until earliest) {
                earliest = idx; winner = ActionSide.FOE
            }
        }
        return winner
    }

    private fun classify(text: String): Kind {
        val t = text.lowercase()
        // The first matching branch wins, so order matters. A line with both "critical hit" and
        // "super effective" is CRIT, and a line mentioning "fainted" and "sandstorm" is FAINT.
        return when {
            // Turn-boundary headings ("Turn 1", "it is now turn 1").
            TURN_HEADER_REGEX.containsMatchIn(text) -> Kind.TURN
            t.contains("critical hit") -> Kind.CRIT
            t.contains("super effective") -> Kind.SUPER
            t.contains("not very effective") -> Kind.NOT_VERY
            t.contains("no effect") || t.contains("missed") || t.contains("avoided") || t.contains("immune") -> Kind.MISS
            t.contains("fainted") || t.contains("is unable") -> Kind.FAINT
            t.contains("switched in") || GO_REGEX.containsMatchIn(t) || t.contains("come back") || t.contains("withdrew") -> Kind.SWITCH
            // Weather and terrain messages, matched by substring.
            t.contains("weather") || t.contains("terrain") || t.contains("sandstorm") -> Kind.FIELD
            RAIN_PHRASES.any { t.contains(it) } || t.contains("sunlight") || t.contains("hail") -> Kind.FIELD
            t.contains("terastalliz") || t.contains("mega evolv") || t.contains("z-move") || t.contains("dynamax") -> Kind.GIMMICK
            t.contains("your turn") || t.contains("what will") -> Kind.OWN_TURN
            t.contains("burned") || t.contains("paralyzed") || t.contains("poisoned") || t.contains("asleep") ||
                t.contains("frozen") || t.contains("confused") || t.contains("flinched") -> Kind.STATUS
            // Only the first stat match is inspected. "rose" gives STAT_UP, and any other match
            // falls through to STAT_DOWN.
            STAT_CHANGE_REGEX.find(t)?.groupValues?.get(2) == "rose" -> Kind.STAT_UP
            STAT_CHANGE_REGEX.containsMatchIn(t) -> Kind.STAT_DOWN
            t.contains("threw") || t.contains("broke free") || t.contains("was caught") || t.contains("gotcha") -> Kind.CATCH
            else -> Kind.PLAIN
        }
    }

    // Pulls the number out of a turn header.
    private val TURN_NUMBER_REGEX = Regex("turn (\\d+)", RegexOption.IGNORE_CASE)

    // Checked first in classify, so a turn header that happens to mention
    // anything else is still classified as a turn.
    private val TURN_HEADER_REGEX = Regex("^\\s*(it is now )?turn \\d+", RegexOption.IGNORE_CASE)

    // Display names for the effect ids passed as causeEffectId.
    private val EFFECT_NAMES: Map<String, String> = mapOf(
        "brn" to "burn",
        "psn" to "poison",
        "tox" to "poison",
        "sandstorm" to "sandstorm",
        "hail" to "hail",
        "leechseed" to "Leech Seed",
        "stealthrock" to "Stealth Rock",
        "spikes" to "spikes",
        "lifeorb" to "Life Orb",
        "recoil" to "recoil",
        "confusion" to "confusion",
        "roughskin" to "Rough Skin",
        "ironbarbs" to "Iron Barbs",
        "rockyhelmet" to "Rocky Helmet",
        "aftermath" to "Aftermath",
        "curse" to "curse",
        "nightmare" to "nightmare",
        "saltcure" to "Salt Cure",
        "blacksludge" to "Black Sludge",
        "stickybarb" to "Sticky Barb",
    )

    // "go!" at the start of the line or after whitespace (send-out lines).
    private val GO_REGEX = Regex("(^|\\s)go!")

    // Phrases of the rain weather messages.
    private val RAIN_PHRASES = listOf("started to rain", "rain continues", "rain stopped")

    // Matches "<stat> rose" / "<stat> fell" for the listed stat names.
    private val STAT_CHANGE_REGEX = Regex("(attack|defense|sp\\. ?atk|sp\\. ?def|special attack|special defense|speed|accuracy|evasion|evasiveness) (rose|fell)")

    /**
     * PLAIN and MISS take the caller's theme colors. Every other kind is a fixed ARGB value with
     * full alpha.
     */
    fun colorFor(kind: Kind, themeText: Int, themeDim: Int): Int = when (kind) {
        // PLAIN keeps the theme's text colour so untagged lines follow the
        // active theme.
        Kind.PLAIN      -> themeText
        Kind.CRIT       -> 0xFFFFD050.toInt() // gold
        Kind.SUPER      -> 0xFF7BE07B.toInt() // green
        Kind.NOT_VERY   -> 0xFF80B0FF.toInt() // blue
        Kind.MISS       -> themeDim           // faded
        Kind.FAINT      -> 0xFFE08A8A.toInt()
        Kind.SWITCH     -> 0xFFCCD0E0.toInt()
        Kind.FIELD      -> 0xFF99DDFF.toInt()
        Kind.GIMMICK    -> 0xFFEC76B6.toInt()
        Kind.OWN_TURN   -> 0xFFFFD764.toInt()
        Kind.TURN       -> 0xFFFFD764.toInt()
        Kind.HP         -> 0xFFE08A8A.toInt()
        Kind.HEAL       -> 0xFF7BE07B.toInt()
        Kind.STAT_UP    -> 0xFF7BE07B.toInt()
        Kind.STAT_DOWN  -> 0xFFE0A050.toInt()
        Kind.STATUS     -> 0xFFE08AFF.toInt()
        Kind.CATCH      -> 0xFF99DDFF.toInt()
    }

    /** Track the current battle. Idempotent; only clears the log when the
     *  battle id changes, so the same battle keeps its history. Leaving a
     *  battle forgets the id.
     *
     *  On a new battle it also resets the log widget's scroll position and
     *  clears [GimmickStore] and [EffectDurationTracker], so no state from the
     *  previous battle carries over.
     */
    fun ensureSubscribed() {
        val battle = CobblemonClient.battle ?: run { subscribedBattleId = null; return }
        if (battle.battleId == subscribedBattleId) return
        // The log is cleared before the new id is stored, so a throwing clear leaves the id unset
        // and the reset is retried on the next call.
        clear()
        BattleLogWidget.scrollLines = 0
        GimmickStore.clear()
        EffectDurationTracker.clear()
        subscribedBattleId = battle.battleId
    }
    private var subscribedBattleId: UUID? = null
}
