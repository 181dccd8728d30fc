/*
 * Keeps a map from normalised species name to Entry and serves lookups from it. get compares the
 * current species count with builtFrom on every call and rebuilds through build and entryOf when
 * they differ. Each Entry field is read separately, so one failing read leaves just that field
 * null.
 */
package com.selralor.core.client.chisel

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Species
import com.selralor.core.client.chisel.filter.FilterTags
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Species facts looked up by name, for the `/checkspawn` hovers and the label filters.
 *
 * Built from the species Cobblemon holds on the client, on first use, and built again when the
 * number of species changes (for example after the server synced its species).
 */
@Environment(EnvType.CLIENT)
object ClientSpeciesIndex {

    /**
     * EV yield keys are the stat names the `/checkspawn` hover lists: hp, attack, defence,
     * special_attack, special_defence and speed. Egg groups are lowercase, e.g. "water_1".
     */
    @Environment(EnvType.CLIENT)
    data class Entry(
        val evYield: Map<String, Int>?,
        val eggGroups: List<String>?,
        val catchRate: Int?,
        val labels: Collection<String>?,
    )

    /**
     * Stats outside these six are left out of the EV yield map.
     */
    private val STAT_KEYS = mapOf(
        Stats.HP to "hp",
        Stats.ATTACK to "attack",
        Stats.DEFENCE to "defence",
        Stats.SPECIAL_ATTACK to "special_attack",
        Stats.SPECIAL_DEFENCE to "special_defence",
        Stats.SPEED to "speed",
    )

    /**
     * Replaced as a whole on each rebuild and never changed in place.
     */
    private var entries: Map<String, Entry> = emptyMap()
    /** Species count the index was built from; -1 until the first build. */
    private var builtFrom = -1

    /**
     * Looks up a species by its name or its display name ("Mr. Mime", "mr_mime" and "MrMime" all
     * match). Null when the species is unknown or nothing is loaded.
     */
    fun get(name: String): Entry? {
        // If the species list can't be read, the lookup gives null and the current index is kept.
        val all = runCatching { PokemonSpecies.species }.getOrNull() ?: return null
        // builtFrom starts at -1, so the first call always builds.
        if (all.size != builtFrom) {
            entries = build(all)
            builtFrom = all.size
        }
        // The query goes through the same normalize as the keys, so "Mr. Mime" and "mr_mime" meet
        // on one key.
        return entries[normalize(name)]
    }

    private fun build(all: Collection<Species>): Map<String, Entry> {
        val out = HashMap<String, Entry>()
        for (species in all) {
            // One species that fails to read is left out rather than emptying the index.
            val entry = runCatching { entryOf(species) }.getOrNull() ?: continue
            // The species name wins over a display name that happens to normalise the same.
            runCatching { species.translatedName.string }.getOrNull()?.let { out.putIfAbsent(normalize(it), entry) }
            // The plain assignment overwrites any display-name entry another species put under the
            // same key, whereas display names only fill free keys.
            out[normalize(species.name)] = entry
        }
        return out
    }

    private fun entryOf(species: Species): Entry = Entry(
        evYield = runCatching {
            // EV stats with no key in STAT_KEYS are skipped, not mapped to null.
            species.evYield.entries.mapNotNull { (stat, value) -> STAT_KEYS[stat]?.let { it to value } }.toMap()
        }.getOrNull(),
        eggGroups = runCatching { species.eggGroups.map { it.name.lowercase(Locale.ROOT) } }.getOrNull(),
        catchRate = runCatching { species.catchRate }.getOrNull(),
        labels = runCatching { species.labels.toSet() }.getOrNull(),
    )

    /** FilterTags' normalisation, with the gender signs turned into f and m first, so "Nidoran♀" finds nidoranf. */
    private fun normalize(name: String): String = FilterTags.normalize(name.replace("\u2640", "f").replace("\u2642", "m"))
}
