package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.client.BattleInfoStore
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_7923
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks the remaining duration of screens, weather and terrain set during a battle:
 *
 *  1. A "used <Move>!" line in the log names the move and the mon that used it.
 *  2. Whether that mon holds the matching extender item (own party item, or the item recorded in
 *     [BattleInfoStore]) picks 8 turns, otherwise 5.
 *
 * Side conditions are keyed by effect and the casting actor's showdown id; global effects by effect only.
 */
@Environment(EnvType.CLIENT)
object EffectDurationTracker {

    /**
     * Move name → the effect id it sets, the item that extends it, and whether it is a global (field) effect
     * rather than a side condition.
     */
    private data class EffectSpec(val effectId: String, val extenderItem: String, val global: Boolean)

    private val MOVE_TO_EFFECT: Map<String, EffectSpec> = mapOf(
        "light screen" to EffectSpec("lightscreen", "light_clay", false),
        "reflect" to EffectSpec("reflect", "light_clay", false),
        "aurora veil" to EffectSpec("auroraveil", "light_clay", false),
        "rain dance" to EffectSpec("rain", "damp_rock", true),
        "sunny day" to EffectSpec("sun", "heat_rock", true),
        "sandstorm" to EffectSpec("sandstorm", "smooth_rock", true),
        "hail" to EffectSpec("hail", "icy_rock", true),
        "snowscape" to EffectSpec("snow", "icy_rock", true),
        "electric terrain" to EffectSpec("electric", "terrain_extender", true),
        "grassy terrain" to EffectSpec("grassy", "terrain_extender", true),
        "misty terrain" to EffectSpec("misty", "terrain_extender", true),
        "psychic terrain" to EffectSpec("psychic", "terrain_extender", true),
    )

    private const val EXTENDED_DURATION = 8
    private const val BASE_DURATION = 5

    private val LOGGER: Logger = LoggerFactory.getLogger("eclipse-battle-hud")

    // Keys: "global:<effectId>" for field effects, "<effectId>:<showdownId>" for side conditions.
    private val overrides = ConcurrentHashMap<String, Int>()

    fun clear() = overrides.clear()

    /** Log ingestion: spot a "used <Move>!" line, map it to an effect and override the duration of the casting mon. */
    fun ingest(text: String) {
        // This is a cheap case-sensitive filter run before the regex.
        if (!text.contains(" used ")) return

        // The lazy first group stops at the first " used ". The move may contain only letters,
        // apostrophes, spaces and hyphens and ends at the first "!" or ".".
        val m = Regex("""(.+?)\s+used\s+([A-Za-z' \-]+?)[!.]""", RegexOption.IGNORE_CASE).find(text) ?: return
        val effect = MOVE_TO_EFFECT[m.groupValues[2].trim().lowercase()] ?: return
        val userName = m.groupValues[1].trim()

        val battle = CobblemonClient.battle ?: return
        // The first active mon whose display name equals the user name, or ends it after a space,
        // wins. Two mons with the same name resolve to the first one.
        val userActive = battle.sides
            .flatMap { it.actors.flatMap { actor -> actor.activePokemon } }
            .firstOrNull { ap ->
                ap.battlePokemon?.displayName?.string?.let { name ->
                    userName == name || userName.endsWith(" $name")
                } == true
            } ?: run {
                LOGGER.debug("[EffectDuration] '{}' set {} but no active mon matched the name", userName, effect.effectId)
                return
            }

        val bp = userActive.battlePokemon ?: return
        val extended = holdsExtender(bp.uuid, effect.extenderItem)
        val duration = if (extended) EXTENDED_DURATION else BASE_DURATION

        // Global keys omit the caster, so a recast from either side replaces the earlier duration.
        val key = if (effect.global) "global:" + effect.effectId else effect.effectId + ":" + userActive.actor.showdownId
        overrides[key] = duration
        LOGGER.debug("[EffectDuration] {} set by {} (extender={}) -> {} turns [{}]", effect.effectId, userName, extended, duration, key)
    }

    /**
     * Drops every override whose effect is no longer present in the snapshot.
     */
    fun pruneAbsent(snapshot: BattleSnapshot) {
        if (overrides.isEmpty()) return

        val live = HashSet<String>()
        snapshot.weather?.let { live.add("global:" + canonicalGlobal(it.id)) }
        snapshot.terrain?.let { live.add("global:" + canonicalGlobal(it.id)) }
        snapshot.sides.forEach { side ->
            side.screens.forEach { screen ->
                side.actorShowdownIds.forEach { sd -> live.add(screen.id + ":" + sd) }
            }
        }
        // retainAll on the key view removes the dropped entries from the map itself.
        overrides.keys.retainAll(live)
    }

    /**
     * Normalizes the snapshot's weather/terrain ids to the effect ids used in [MOVE_TO_EFFECT]
     * ("sunnyday" → "sun"), so both sides key into [overrides] the same way.
     */
    private fun canonicalGlobal(id: String): String = when (id) {
        "sunnyday", "harshsunlight", "sunny" -> "sun"
        "raindance", "raining" -> "rain"
        "snowscape" -> "snow"
        "sand", "sandstorm" -> "sandstorm"
        "electricterrain" -> "electric"
        "grassyterrain" -> "grassy"
        "mistyterrain" -> "misty"
        "psychicterrain" -> "psychic"
        else -> id
    }

    /**
     * Duration for a side condition: first match across the side's actors, else [fallback].
     */
    fun sideDuration(effectId: String, sideActorIds: List<String>, fallback: Int): Int {
        // The first actor in list order with an override decides.
        for (sd in sideActorIds) overrides[effectId + ":" + sd]?.let { return it }
        return fallback
    }

    fun globalDuration(canonicalId: String, fallback: Int): Int =
        overrides["global:" + canonicalId] ?: fallback

    private fun holdsExtender(uuid: UUID, itemPath: String): Boolean {
        // When the player takes part in the battle, prefer the party item; otherwise the item recorded in BattleInfoStore.
        val own = runCatching {
            val player = class_310.method_1551().field_1724 ?: return@runCatching null
            val battle = CobblemonClient.battle ?: return@runCatching null
            // Only a participating player's own party is searched. Spectators and opposing mons
            // get null and fall back to BattleInfoStore.
            if (battle.getParticipatingActor(player.method_5667()) == null) null else CobblemonClient.storage.party.findByUUID(uuid)
        }.getOrNull()
        if (own != null) {
            val id = runCatching {
                class_7923.field_41178.method_10221(own.heldItem().method_7909()).method_12832()
            }.getOrNull()
            // A party mon found here decides alone: a failed item lookup gives null and counts as
            // no extender, without falling back to the store.
            return id == itemPath
        }
        val item = runCatching { BattleInfoStore.itemFor(uuid) }.getOrNull() ?: return false
        // Store item names are compared with underscores stripped, so "lightclay" matches
        // "light_clay". Case is not normalized.
        return item.replace("_", "") == itemPath.replace("_", "")
    }

}
