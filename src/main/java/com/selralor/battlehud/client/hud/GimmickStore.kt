package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks per-Pokémon gimmick state (tera, mega, dynamax, type changes) by
 * scanning battle message lines for gimmick keywords and matching the named
 * Pokémon against the active battlers. Use [ingest] on every appended message line.
 */
@Environment(EnvType.CLIENT)
object GimmickStore {

    private val teraType = ConcurrentHashMap<UUID, String>()
    private val megaActive = ConcurrentHashMap.newKeySet<UUID>()
    /** Stores the mega *form* chosen, e.g. "mega_x" / "mega_y" / "mega". */
    private val megaFormAspect = ConcurrentHashMap<UUID, String>()
    private val dynamaxActive = ConcurrentHashMap.newKeySet<UUID>()
    /**
     * Holds the first type and an optional second; a null second means a single type.
     */
    private val typeOverride = ConcurrentHashMap<UUID, Pair<String, String?>>()
    private val teraUsedBySide = ConcurrentHashMap.newKeySet<String>()
    private val megaUsedBySide = ConcurrentHashMap.newKeySet<String>()
    private val dynamaxUsedBySide = ConcurrentHashMap.newKeySet<String>()

    private val KNOWN_TYPES = setOf(
        "normal", "fire", "water", "electric", "grass", "ice", "fighting",
        "poison", "ground", "flying", "psychic", "bug", "rock", "ghost",
        "dragon", "dark", "steel", "fairy", "stellar",
    )

    fun teraTypeOf(uuid: UUID): String? = teraType[uuid]
    fun isMegaActive(uuid: UUID): Boolean = uuid in megaActive
    fun megaFormAspectOf(uuid: UUID): String? = megaFormAspect[uuid]
    fun isDynamaxActive(uuid: UUID): Boolean = uuid in dynamaxActive
    fun typeOverrideOf(uuid: UUID): Pair<String, String?>? = typeOverride[uuid]
    fun isTeraUsed(side: String): Boolean = side in teraUsedBySide
    fun isMegaUsed(side: String): Boolean = side in megaUsedBySide
    fun isDynamaxUsed(side: String): Boolean = side in dynamaxUsedBySide

    /**
     * Nothing else in this object removes entries, so state stays until this is called.
     */
    fun clear() {
        teraType.clear(); megaActive.clear(); megaFormAspect.clear(); dynamaxActive.clear()
        typeOverride.clear()
        teraUsedBySide.clear(); megaUsedBySide.clear(); dynamaxUsedBySide.clear()
    }

    /** Called for every battle message line; matches gimmick keywords. */
    fun ingest(text: String) {
        val lower = text.lowercase()
        // Tera: "<name> terastallized into ... <type>!" — only applied if a known type is extracted.
        if (lower.contains("terastalliz")) {
            val m = Regex("([\\w\\-' ]+?)\\s+terastalliz(?:ed)?\\s+(?:into|to)\\s+(?:the\\s+)?(\\w+)",
                RegexOption.IGNORE_CASE).find(text)
            if (m != null) {
                val name = m.groupValues[1].trim()
                val type = m.groupValues[2].lowercase()
                // A type outside KNOWN_TYPES leaves all state unchanged. Example: "Pikachu
                // terastallized into the Stellar type!" gives name "Pikachu" and type "stellar".
                if (type in KNOWN_TYPES) applyToPokemon(name) { uuid, sideTag -> teraType[uuid] = type; teraUsedBySide.add(sideTag) }
            }
        }
        // Mega: "<name> has Mega Evolved!" / "Mega evolution" / "Mega evolved into"
        if (lower.contains("mega") && (lower.contains("evolv") || lower.contains("evolution"))) {
            val m = Regex("([\\w\\-' ]+?)\\s+(?:has\\s+)?mega\\s*evolv",
                RegexOption.IGNORE_CASE).find(text)
            if (m != null) {
                applyToPokemon(m.groupValues[1].trim()) { uuid, sideTag ->
                    megaActive.add(uuid); megaUsedBySide.add(sideTag)
                    // Default to generic "mega"; refined by the form-change match below.
                    megaFormAspect.putIfAbsent(uuid, "mega")
                }
            }
        }
        // Form change: any "changed to its X Form!" or "transformed into its X Form!".
        // Mega forms are detected by the form suffix.
        if ((lower.contains("changed to its") || lower.contains("transformed into its")) &&
            lower.contains("form")) {
            val m = Regex("([\\w\\-' .]+?)\\s+(?:changed\\s+to|transformed\\s+into)\\s+its\\s+([\\w\\-]+)\\s+form",
                RegexOption.IGNORE_CASE).find(text)
            if (m != null) {
                // Strips a trailing '!' that the name group may capture.
                val name = m.groupValues[1].trim().trim('!').trim()
                val suffix = m.groupValues[2].lowercase()
                applyToPokemon(name) { uuid, sideTag ->
                    // Mega transformations set the mega flag and record the form aspect.
                    if ((suffix == "mega" || suffix.startsWith("mega-") || suffix.startsWith("mega_")
                        || (megaActive.contains(uuid) && (suffix == "x" || suffix == "y")))
                        && !megaActive.contains(uuid)) {
                        megaActive.add(uuid); megaUsedBySide.add(sideTag)
                    }
                    if (megaActive.contains(uuid)) {
                        val aspect = when (suffix) {
                            "mega-x", "mega_x" -> "mega_x"
                            "mega-y", "mega_y" -> "mega_y"
                            "x" -> "mega_x"
                            "y" -> "mega_y"
                            "mega" -> "mega"
                            else -> "mega"
                        }
                        megaFormAspect[uuid] = aspect
                    }
                }
            }
        }
        // Dynamax / Gigantamax: "Dynamax" or "Gigantamax"; "Dynamax ended" clears the flag.
        if (lower.contains("dynamax") || lower.contains("gigantamax") || lower.contains("gmax")) {
            val m = Regex("([\\w\\-' ]+?)\\s+(?:dynamax|gigantamax)",
                RegexOption.IGNORE_CASE).find(text)
            if (m != null) {
                val ended = Regex("(?:dynamax|gigantamax)\\s+end").containsMatchIn(lower)
                applyToPokemon(m.groupValues[1].trim()) { uuid, sideTag ->
                    if (ended) dynamaxActive.remove(uuid) else { dynamaxActive.add(uuid); dynamaxUsedBySide.add(sideTag) }
                }
            }
        }
        // Type change: "X transformed into <type>-type" replaces the typing with a single type
        if (lower.contains("transformed into") && lower.contains("type")) {
            val m = Regex("([\\w\\-' .]+?)\\s+transformed\\s+into\\s+(?:the\\s+)?(\\w+)\\s*-?\\s*type",
                RegexOption.IGNORE_CASE).find(text)
            if (m != null) {
                val name = m.groupValues[1].trim().trim('!').trim()
                val type = m.groupValues[2].lowercase()
                if (type in KNOWN_TYPES) {
                    // This replaces any earlier override, including a type added to it.
                    applyToPokemon(name) { uuid, _ -> typeOverride[uuid] = type to null }
                }
            }
        }
        // Add type: "<type>-type was added to X"
        if (lower.contains("type was added to")) {
            val m = Regex("(\\w+)\\s*-?\\s*type\\s+was\\s+added\\s+to\\s+([\\w\\-' .]+)",
                RegexOption.IGNORE_CASE).find(text)
            if (m != null) {
                val added = m.groupValues[1].lowercase()
                val name = m.groupValues[2].trim().trim('!').trim()
                if (added in KNOWN_TYPES) {
                    applyToPokemon(name) { uuid, _ ->
                        val existing = typeOverride[uuid]
                        // Re-adding a type already in the override leaves it unchanged.
                        if (existing?.first == added || existing?.second == added) return@applyToPokemon
                        // The first type (the override's, else the Pokémon's own) is kept and the
                        // added type takes the second slot, replacing any earlier one. Example: a
                        // Fire type + ghost gives (fire, ghost); then + ice gives (fire, ice).
                        val first = existing?.first ?: CobblemonClient.battle?.sides
                            ?.flatMap { it.activeClientBattlePokemon }?.firstNotNullOfOrNull { it.battlePokemon?.takeIf { bp -> bp.uuid == uuid } }
                            ?.let { EffectiveTypes.of(it).first.name.lowercase() } ?: added
                        typeOverride[uuid] = first to added.takeIf { it != first }
                    }
                }
            }
        }
    }

    /** Finds the first active battle Pokémon whose display name equals the cleaned
     *  [name], else the first whose name is contained in it, ignoring case, and fires
     *  [action] with its UUID and side tag. */
    private inline fun applyToPokemon(name: String, action: (UUID, String) -> Unit) {
        // Lines arriving with no active battle are dropped.
        val battle = CobblemonClient.battle ?: return
        val cleaned = name.trim()
            .removeSuffix("'s").removeSuffix("'").trim()
            .removePrefix("The ").removePrefix("the ")
            .removePrefix("Foe ").removePrefix("foe ")
            .removePrefix("Ally ").removePrefix("ally ")
            .trim()
        for (exact in listOf(true, false)) for (side in battle.sides) {
            // Any side that is not side1 is tagged "side2"; these tags are the keys of the
            // used-by-side sets.
            val sideTag = if (side == battle.side1) "side1" else "side2"
            // Iterates over a snapshot list.
            for (active in side.activeClientBattlePokemon.toList()) {
                val bp = active.battlePokemon ?: continue
                val display = bp.displayName.string
                // An exact name on any side wins; only then does a display name found inside a
                // longer cleaned name match, e.g. cleaned "Wild Pikachu" matches "Pikachu". When
                // several battlers qualify, the first in side order wins.
                if (exact && !display.equals(cleaned, ignoreCase = true)) continue
                if (!exact && !cleaned.contains(display, ignoreCase = true)) continue
                action(bp.uuid, sideTag)
                return  // first match wins
            }
        }
    }
}
