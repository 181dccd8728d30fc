/*
 * Maps battle status ids to the label, color, icon and description text a client HUD shows for
 * them, with a generated label and a default color for ids it doesn't know. Two fixed tables hold
 * the data: MAP has the per-id display data and DESCRIPTIONS has the explanations. Each public
 * function is a single read-only lookup, so call order doesn't matter. The tables are keyed
 * separately, so an id can have a description but no display data, as "typechange" does. Only
 * description folds case.
 */
package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802

/**
 * Marked client-only through Fabric's environment annotation. As a Kotlin object, its tables are
 * built once, on first access, and are only read after that.
 */
@Environment(EnvType.CLIENT)
object VolatileLabels {
    /**
     * Returns the stored instance itself, not a copy, so every caller asking for the same id gets
     * one shared object. An unknown id gives null, and so would an entry built without an icon,
     * though every entry in MAP sets one.
     */
    fun icon(id: String): class_1799? = MAP[id]?.icon

    /**
     * The hex literal is outside Int range, so Kotlin types it as Long. toInt keeps the low 32
     * bits, which gives -11143 here, with FF in the top byte. color returns this for any id
     * missing from MAP.
     */
    private val DEFAULT_COLOR = 0xFFFFD479.toInt()
    /**
     * One row of display data. icon defaults to null, and the icon function passes that through
     * unchanged.
     */
    private data class V(val name: String, val color: Int, val icon: class_1799? = null)
    /**
     * icon, name and color match keys exactly, with no case folding. Several ids share one icon
     * field; for example, encore, perishsong and uproar all use field_8643. Each entry still
     * builds its own class_1799. Every color uses the same Long-to-Int conversion as
     * DEFAULT_COLOR.
     */
    private val MAP: Map<String, V> = mapOf(
        "confusion"       to V("Confusion",      0xFFFFD400.toInt(), class_1799(class_1802.field_8864)),
        "leechseed"       to V("Leech Seed",     0xFF7BC04F.toInt(), class_1799(class_1802.field_17523)),
        "taunt"           to V("Taunt",          0xFFFF6060.toInt(), class_1799(class_1802.field_8601)),
        "encore"          to V("Encore",         0xFFFFA040.toInt(), class_1799(class_1802.field_8643)),
        "substitute"      to V("Substitute",     0xFF99CCFF.toInt(), class_1799(class_1802.field_8694)),
        "aquaring"        to V("Aqua Ring",      0xFF7BCFE0.toInt(), class_1799(class_1802.field_8705)),
        "ingrain"         to V("Ingrain",        0xFF7BC04F.toInt(), class_1799(class_1802.field_17535)),
        "saltcure"        to V("Salt Cure",      0xFFE8B0B0.toInt(), class_1799(class_1802.field_8446)),
        "infestation"     to V("Infestation",    0xFFB084E0.toInt(), class_1799(class_1802.field_8680)),
        "embargo"         to V("Embargo",        0xFF707080.toInt(), class_1799(class_1802.field_8077)),
        "healblock"       to V("Heal Block",     0xFFE05060.toInt(), class_1799(class_1802.field_8264)),
        "magnetrise"      to V("Magnet Rise",    0xFFB0C8FF.toInt(), class_1799(class_1802.field_8620)),
        "smackdown"       to V("Smack Down",     0xFFB07840.toInt(), class_1799(class_1802.field_8592)),
        "yawn"            to V("Yawn",           0xFFFFD0A0.toInt(), class_1799(class_1802.field_8258)),
        "partiallytrapped" to V("Trapped",       0xFFA0A0A0.toInt(), class_1799(class_1802.field_8786)),
        "focusenergy"     to V("Focus",          0xFFFFD400.toInt(), class_1799(class_1802.field_8801)),
        "protect"         to V("Protect",        0xFF80B0FF.toInt(), class_1799(class_1802.field_8255)),
        "endure"          to V("Endure",         0xFFC0C0C0.toInt(), class_1799(class_1802.field_8577)),
        "destinybond"     to V("Destiny Bond",   0xFFB070E0.toInt(), class_1799(class_1802.field_8398)),
        "perishsong"      to V("Perish Song",    0xFFE89AFF.toInt(), class_1799(class_1802.field_8643)),
        "foresight"       to V("Foresight",      0xFFFFD400.toInt(), class_1799(class_1802.field_27070)),
        "miracleye"       to V("Miracle Eye",    0xFFFFD400.toInt(), class_1799(class_1802.field_8449)),
        "octolock"        to V("Octolock",       0xFF7BC04F.toInt(), class_1799(class_1802.field_8786)),
        "nightmare"       to V("Nightmare",      0xFF8060A0.toInt(), class_1799(class_1802.field_8791)),
        "curse"           to V("Curse",          0xFFA04040.toInt(), class_1799(class_1802.field_22016)),
        "mustrecharge"    to V("Recharge",       0xFFA0A0A0.toInt(), class_1799(class_1802.field_8725)),
        "charged"         to V("Charged",        0xFFFFFF55.toInt(), class_1799(class_1802.field_8793)),
        "electrify"       to V("Electrify",      0xFFFFFF55.toInt(), class_1799(class_1802.field_8530)),
        "gastroacid"      to V("Gastro Acid",    0xFFB084E0.toInt(), class_1799(class_1802.field_8680)),
        "powdered"        to V("Powdered",       0xFFFFE066.toInt(), class_1799(class_1802.field_8054)),
        "torment"         to V("Torment",        0xFFB070E0.toInt(), class_1799(class_1802.field_17515)),
        "telekinesis"     to V("Telekinesis",    0xFF80B0FF.toInt(), class_1799(class_1802.field_27063)),
        "tarshot"         to V("Tar Shot",       0xFFA08070.toInt(), class_1799(class_1802.field_8226)),
        "syrupbomb"       to V("Syrup",          0xFFFFB060.toInt(), class_1799(class_1802.field_20417)),
        "splintered"      to V("Splinters",      0xFFE8A088.toInt(), class_1799(class_1802.field_8600)),
        "uproar"          to V("Uproar",         0xFFFFA040.toInt(), class_1799(class_1802.field_8643)),
        "bide"            to V("Bide",           0xFFC0C0C0.toInt(), class_1799(class_1802.field_8743)),
        "minimize"        to V("Minimize",       0xFFCCCCFF.toInt(), class_1799(class_1802.field_8245)),
        "defensecurl"     to V("Curl",           0xFFFFD0A0.toInt(), class_1799(class_1802.field_8245)),
        "stockpile"       to V("Stockpile",      0xFFC0A070.toInt(), class_1799(class_1802.field_8695)),
        "imprison"        to V("Imprison",       0xFF8060A0.toInt(), class_1799(class_1802.field_8076)),
        "snatch"          to V("Snatch",         0xFF705858.toInt(), class_1799(class_1802.field_8719)),
        "grudge"          to V("Grudge",         0xFFB070E0.toInt(), class_1799(class_1802.field_8067)),
        "powertrick"      to V("Power Trick",    0xFFFFA040.toInt(), class_1799(class_1802.field_8371)),
        "transformed"     to V("Transformed",    0xFFEC76B6.toInt(), class_1799(class_1802.field_8777)),
        "powder"          to V("Powder",         0xFFFFE066.toInt(), class_1799(class_1802.field_8054)),
        "dragoncheer"     to V("Dragon Cheer",   0xFFB070E0.toInt(), class_1799(class_1802.field_8613)),
        "laserfocus"      to V("Laser Focus",    0xFFFFD400.toInt(), class_1799(class_1802.field_8801)),
        "spotlight"       to V("Spotlight",      0xFFFFD764.toInt(), class_1799(class_1802.field_8801)),
        "throatchop"      to V("Throat Chop",    0xFFA04040.toInt(), class_1799(class_1802.field_8475)),
        "noretreat"       to V("No Retreat",     0xFFFFA040.toInt(), class_1799(class_1802.field_8255)),
    )

    /**
     * A known id gets its table label, which can differ from the id itself: "partiallytrapped"
     * gives "Trapped". Any other id only has its first character uppercased, so "typechange"
     * becomes "Typechange" and "Confusion" misses the table and comes back unchanged. An empty id
     * stays empty, because replaceFirstChar has no character to change.
     */
    fun name(id: String): String {
        MAP[id]?.let { return it.name }
        return id.replaceFirstChar { it.uppercase() }
    }
    /**
     * The lookup is exact-case, so "Taunt" misses the "taunt" entry and gets DEFAULT_COLOR instead
     * of that entry's red.
     */
    fun color(id: String): Int = MAP[id]?.color ?: DEFAULT_COLOR

    /**
     * Keys are all lowercase to match the folding in description. "typechange" has an entry here
     * but none in MAP, so that id gets a description while its name, color and icon fall back.
     * "powder" and "powdered" share the same text.
     */
    private val DESCRIPTIONS: Map<String, String> = mapOf(
        "confusion" to "May hit itself instead of moving (33%). Wears off after 2-5 turns; switching out cures it.",
        "leechseed" to "Drains 1/8 max HP every turn, healing the seeder's side. Removed by switching out or Rapid Spin.",
        "taunt" to "Can only use damaging moves — status moves are blocked. Lasts 3 turns.",
        "encore" to "Locked into repeating its last move for 3 turns.",
        "substitute" to "A decoy with 1/4 max HP absorbs hits and blocks status until it breaks.",
        "aquaring" to "Restores 1/16 max HP every turn until it leaves the field.",
        "ingrain" to "Restores 1/16 max HP every turn, but it can no longer switch out or be forced out.",
        "saltcure" to "Loses 1/8 max HP every turn (1/4 for Water and Steel types) until it switches out.",
        "infestation" to "Trapped and loses 1/8 max HP every turn for 4-5 turns; can't switch out.",
        "embargo" to "Its held item is disabled for 5 turns.",
        "healblock" to "Can't heal from moves, abilities, or items for 5 turns.",
        "magnetrise" to "Levitating — immune to Ground moves for 5 turns.",
        "smackdown" to "Knocked to the ground — Ground moves now hit even Flying-types and levitators.",
        "yawn" to "Drowsy — falls asleep at the end of next turn unless it switches out.",
        "partiallytrapped" to "Bound — loses 1/8 max HP every turn and can't switch out for 4-5 turns.",
        "focusenergy" to "Critical-hit ratio raised by 2 stages.",
        "protect" to "Protected from most moves this turn.",
        "endure" to "Will survive any hit this turn with at least 1 HP.",
        "destinybond" to "If knocked out before it moves again, the attacker faints too.",
        "perishsong" to "Faints when the Perish count reaches 0 (drops by 1 each turn). Switching out escapes it.",
        "foresight" to "Identified — evasion boosts are ignored, and Normal/Fighting moves can hit Ghost-types.",
        "miracleye" to "Identified — evasion boosts are ignored, and Psychic moves can hit Dark-types.",
        "octolock" to "Trapped — can't switch out, and its Defense and Sp. Def fall every turn.",
        "nightmare" to "Loses 1/4 max HP every turn while it stays asleep.",
        "curse" to "Cursed — loses 1/4 max HP at the end of every turn.",
        "mustrecharge" to "Must spend this turn recharging and can't act.",
        "charged" to "Charged up — its next Electric move deals double damage.",
        "electrify" to "Its move this turn becomes Electric-type.",
        "gastroacid" to "Its ability is suppressed until it switches out.",
        "powdered" to "Covered in powder — using a Fire move this turn makes it detonate (1/4 max HP damage).",
        "torment" to "Can't use the same move twice in a row.",
        "telekinesis" to "Levitating for 3 turns — immune to Ground moves, but most attacks against it can't miss.",
        "tarshot" to "Coated in tar — Speed dropped and now also weak to Fire until it switches out.",
        "syrupbomb" to "Coated in syrup — its Speed falls every turn for 3 turns.",
        "splintered" to "Splinters dig in — loses 1/8 max HP at the end of every turn until it switches out.",
        "uproar" to "Causing an uproar for 3 turns — no Pokemon on the field can fall asleep.",
        "bide" to "Storing energy — after 2 turns it strikes back with double the damage it took.",
        "minimize" to "Evasion sharply raised, but stomping moves (Body Slam, Stomp...) never miss and deal double damage.",
        "defensecurl" to "Curled up — Defense raised; Rollout and Ice Ball deal double damage.",
        "stockpile" to "Storing power (max 3 charges) — raises Defense and Sp. Def, fuels Spit Up and Swallow.",
        "imprison" to "Foes can't use any move this Pokemon also knows.",
        "snatch" to "Ready to steal — takes the next status or healing move used this turn for itself.",
        "grudge" to "Bears a grudge — if knocked out, the move that did it loses all its PP.",
        "powertrick" to "Its Attack and Defense stats are swapped.",
        "transformed" to "Transformed — copies the target's stats, types, and moves.",
        "powder" to "Covered in powder — using a Fire move this turn makes it detonate (1/4 max HP damage).",
        "dragoncheer" to "Cheered on — critical-hit ratio raised (more for Dragon-types).",
        "laserfocus" to "Focused — its next move is a guaranteed critical hit.",
        "spotlight" to "In the spotlight — foes' moves are drawn to it this turn.",
        "throatchop" to "Throat chopped — can't use sound-based moves for 2 turns.",
        "noretreat" to "All stats raised, but it can no longer switch out or flee.",
        "typechange" to "Its type has changed — the tile's type icon shows the current typing.",
    )
    /**
     * Unlike the other lookups, this lowercases the id first, using Kotlin's locale-independent
     * lowercase, so "Confusion" still finds the confusion text. An id with no entry gives null,
     * not a generated fallback string.
     */
    fun description(id: String): String? = DESCRIPTIONS[id.lowercase()]
}
