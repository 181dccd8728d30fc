/*
 * Turns a move into a short text line for the HUD that describes its secondary effect, such as a
 * status chance, a stat change, recoil or hit count. A fixed map built once when the object is
 * first used links each move key to a label and a default chance. lineFor looks up the template's
 * name in that map and picks a chance, preferring the template's first effect chance over the
 * map's default. It then returns either the bare label or the label with a percent prefix. Nothing
 * in the map changes after it is built, so calls can come in any order and any number of times.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.MoveTemplate
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Built-in fallback descriptions for a move's secondary effect (status, stat drop, recoil, etc.),
 * keyed by move name. The chance shown comes from [MoveTemplate.getEffectChances] when present,
 * otherwise from the entry's default chance.
 */
@Environment(EnvType.CLIENT)
object MoveSecondary {
    /**
     * Holds one entry's display text and the chance to use when the template gives none. When no
     * chance is given, it defaults to 100, so entries like "hits 2×" or "33% recoil" are shown as
     * their bare label. Such entries can still gain a prefix if the template reports a lower
     * chance.
     */
    @Environment(EnvType.CLIENT)
    private data class Effect(val label: String, val defaultChance: Int = 100)

    /**
     * Keys are all-lowercase move names with no spaces or hyphens, and the lookup matches them
     * exactly against the template name. A name in any other form finds no entry. Each
     * .lowercase() call on a literal only turns it into such a key before the map is built. If two
     * pairs share a key, mapOf keeps the later one. For that reason, the Paralysis entry keyed
     * "volttackle" is replaced by the Recoil entry built from "voltTackle".lowercase(). Labels
     * that contain '%' are always shown as written, because lineFor checks for that character.
     */
    private val EFFECTS: Map<String, Effect> = mapOf(
        // Paralysis
        "bodyslam" to Effect("paralysis", 30), "thunder" to Effect("paralysis", 30),
        "thunderbolt" to Effect("paralysis", 10), "thundershock" to Effect("paralysis", 10),
        "discharge" to Effect("paralysis", 30), "thunderpunch" to Effect("paralysis", 10),
        "volttackle" to Effect("paralysis", 10), "zapcannon" to Effect("paralysis", 100),
        "stunspore" to Effect("paralysis", 100), "glare" to Effect("paralysis", 100),
        "thunderwave" to Effect("paralysis", 100), "nuzzle" to Effect("paralysis", 100),
        // Burn
        "fireblast" to Effect("burn", 10), "flamethrower" to Effect("burn", 10),
        "scald" to Effect("burn", 30), "lavaplume" to Effect("burn", 30),
        "willowisp" to Effect("burn", 100), "sacredfire" to Effect("burn", 50),
        "blueflare" to Effect("burn", 20), "firepunch" to Effect("burn", 10),
        "ember" to Effect("burn", 10), "steameruption" to Effect("burn", 30),
        "infernalparade" to Effect("burn", 30), "matchaGotcha".lowercase() to Effect("burn", 20),
        // Freeze
        "icebeam" to Effect("freeze", 10), "blizzard" to Effect("freeze", 10),
        "icepunch" to Effect("freeze", 10), "freezedry" to Effect("freeze", 10),
        // Poison
        "sludgebomb" to Effect("poison", 30), "sludgewave" to Effect("poison", 10),
        "poisonjab" to Effect("poison", 30), "poisonsting" to Effect("poison", 30),
        "smog" to Effect("poison", 40), "gunkshot" to Effect("poison", 30),
        "crosspoison" to Effect("poison", 10), "toxic" to Effect("badly poisoned", 100),
        "poisonpowder" to Effect("poison", 100),
        // Sleep
        "sleeppowder" to Effect("sleep", 100), "spore" to Effect("sleep", 100),
        "hypnosis" to Effect("sleep", 60), "sing" to Effect("sleep", 55),
        "darkvoid" to Effect("sleep", 50), "yawn" to Effect("sleep next turn"),
        // Flinch
        "ironhead" to Effect("flinch", 30), "airslash" to Effect("flinch", 30),
        "rockslide" to Effect("flinch", 30), "bite" to Effect("flinch", 30),
        "darkpulse" to Effect("flinch", 20), "headbutt" to Effect("flinch", 30),
        "stomp" to Effect("flinch", 30), "wakingslap".lowercase() to Effect("flinch+wake", 100),
        "icefang" to Effect("flinch / freeze", 10), "firefang" to Effect("flinch / burn", 10),
        "thunderfang" to Effect("flinch / paralysis", 10),
        "fakeout" to Effect("flinch (1st turn)", 100),
        "zingzap" to Effect("flinch", 30), "twister" to Effect("flinch", 20),
        "extrasensory" to Effect("flinch", 10), "hyperfang" to Effect("flinch", 10),
        "needlearm" to Effect("flinch", 30), "snore" to Effect("flinch", 30),
        "skyattack" to Effect("flinch", 30),
        // Stat drops - single target
        "shadowball" to Effect("-1 SpD", 20), "earthpower" to Effect("-1 SpD", 10),
        "focusblast" to Effect("-1 SpD", 10), "energyball" to Effect("-1 SpD", 10),
        "psychic" to Effect("-1 SpD", 10), "moonblast" to Effect("-1 SpA", 30),
        "mysticalfire" to Effect("-1 SpA", 100), "captivate" to Effect("-2 SpA", 100),
        "crunch" to Effect("-1 Def", 20), "rocksmash" to Effect("-1 Def", 50),
        "irontail" to Effect("-1 Def", 30), "bugbuzz" to Effect("-1 SpD", 10),
        "flashcannon" to Effect("-1 SpD", 10), "lusterpurge" to Effect("-1 SpD", 50),
        "mistball" to Effect("-1 SpA", 50),
        // Speed reduction
        "icyWind".lowercase() to Effect("-1 Spe", 100), "lowsweep" to Effect("-1 Spe", 100),
        "bulldoze" to Effect("-1 Spe", 100), "rocktomb" to Effect("-1 Spe", 100),
        "mudshot" to Effect("-1 Spe", 100), "electroweb" to Effect("-1 Spe", 100),
        "drumbeating" to Effect("-1 Spe", 100),
        // Attack/Defense drops
        "growl" to Effect("-1 Atk", 100), "tailwhip" to Effect("-1 Def", 100),
        "leer" to Effect("-1 Def", 100),
        // Self-boosts
        "powerupPunch".lowercase() to Effect("+1 Atk (self)", 100),
        "metalclaw" to Effect("+1 Atk (self)", 10), "meteormash" to Effect("+1 Atk (self)", 20),
        "chargebeam" to Effect("+1 SpA (self)", 70), "fierydance" to Effect("+1 SpA (self)", 50),
        // Multi-hit
        "doublehit" to Effect("hits 2×"), "bonemerang" to Effect("hits 2×"),
        "doubleslap" to Effect("hits 2-5×"), "doublekick" to Effect("hits 2×"),
        "tripleaxel" to Effect("hits 3×"), "triplekick" to Effect("hits 3×"),
        "bonerush" to Effect("hits 2-5×"), "rockblast" to Effect("hits 2-5×"),
        "pinmissile" to Effect("hits 2-5×"), "tailslap" to Effect("hits 2-5×"),
        "iciclespear" to Effect("hits 2-5×"), "bulletseed" to Effect("hits 2-5×"),
        "watershuriken" to Effect("hits 2-5×"),
        "scaleshot" to Effect("hits 2-5× / -1 Def +1 Spe (self)"),
        "populationbomb" to Effect("hits up to 10×"),
        // Recoil
        "doubleedge" to Effect("33% recoil"), "bravebird" to Effect("33% recoil"),
        "flareblitz" to Effect("33% recoil / 10% burn"),
        "voltTackle".lowercase() to Effect("33% recoil / 10% paralysis"),
        "wildcharge" to Effect("25% recoil"), "headcharge" to Effect("25% recoil"),
        "takedown" to Effect("25% recoil"), "submission" to Effect("25% recoil"),
        "headsmash" to Effect("50% recoil"), "lightofruin" to Effect("50% recoil"),
        // Self-drops
        "closecombat" to Effect("-1 Def / -1 SpD (self)"), "leafstorm" to Effect("-2 SpA (self)"),
        "dracometeor" to Effect("-2 SpA (self)"), "overheat" to Effect("-2 SpA (self)"),
        "fleurcannon" to Effect("-2 SpA (self)"), "makeitrain" to Effect("-1 SpA (self)"),
        "superpower" to Effect("-1 Atk / -1 Def (self)"),
        "vcreate" to Effect("-1 Def/SpD/Spe (self)"),
        "psychoboost" to Effect("-2 SpA (self)"),
        // Item manipulation
        "knockoff" to Effect("removes item if held"), "trick" to Effect("swaps items"),
        "switcheroo" to Effect("swaps items"),
        // Switching / pivoting
        "uturn" to Effect("user switches out"), "voltSwitch".lowercase() to Effect("user switches out"),
        "flipturn" to Effect("user switches out"), "partingshot" to Effect("-1 Atk/SpA on foe / switches"),
        "teleport" to Effect("user switches out (priority -6)"), "shedtail" to Effect("substitute & switch out"),
        "batonpass" to Effect("passes boosts on switch"),
        // Hazards
        "rapidspin" to Effect("removes hazards / +1 Spe"),
        "defog" to Effect("clears hazards & screens / -1 Eva"),
        "spikes" to Effect("hazard up to 3 layers"), "stealthrock" to Effect("hazard (type-effective dmg)"),
        "toxicspikes" to Effect("hazard up to 2 layers"), "stickyweb" to Effect("hazard (-1 Spe on switch-in)"),
        // Field / weather
        "tailwind" to Effect("speed×2 for the side, 4 turns"), "trickroom" to Effect("slow Pokemon move first, 5 turns"),
        "sunnyday" to Effect("sun, 5 turns"), "raindance" to Effect("rain, 5 turns"),
        "sandstorm" to Effect("sand, 5 turns"), "snowscape" to Effect("snow, 5 turns"),
        "hail" to Effect("hail, 5 turns"),
        // Healing / support
        "wish" to Effect("heals 50% next turn"), "healingwish" to Effect("user faints, full-heal next mon"),
        "leechseed" to Effect("drains 1/8 HP/turn"), "substitute" to Effect("creates sub at 25% HP"),
        "destinybond" to Effect("KO attacker if user faints"),
        // Delayed attacks
        "futuresight" to Effect("damage hits 2 turns later"), "doomdesire" to Effect("damage hits 2 turns later"),
        // Locks / disruption
        "tauntmove".lowercase() to Effect("blocks status moves"), "taunt" to Effect("blocks status moves for 3 turns"),
        "encore" to Effect("locks foe to last move"), "disable" to Effect("disables last move"),
        "perishsong" to Effect("all faint after 3 turns"),
        // Reset / clear
        "haze" to Effect("clears all stat changes"), "clearsmog" to Effect("clears target stat changes"),
        // Special-cased
        "psyshock" to Effect("hits Def with SpA"), "psystrike" to Effect("hits Def with SpA"),
        "secretsword" to Effect("hits Def with SpA"),
        "bodypress" to Effect("uses Def as Atk"),
    )

    /** The built-in fallback effect line for [mt]'s secondary, e.g. "30% paralysis", or null if none known. */
    fun lineFor(mt: MoveTemplate): String? {
        // A move with no entry returns null right away, before the template's chances are read.
        // This means unlisted moves never produce a line, even when the template has a chance.
        val e = EFFECTS[mt.name] ?: return null
        // Only the first element of effectChances is used, and any fractional part is dropped by
        // toInt. A template chance, when present, overrides the entry's default. For example, if
        // bodyslam's template reports 20, the result is "20% paralysis" rather than the default
        // 30. An empty list falls back to the entry's default chance.
        val chance = mt.effectChances.firstOrNull()?.toInt() ?: e.defaultChance
        // Every default chance in the map is at least 10, so this null is reached only when the
        // template's first chance is zero or negative. In that case the line is hidden even though
        // the map has a label for the move. For example, a template chance of 0 for scald returns
        // null instead of "30% burn".
        if (chance <= 0) return null
        // A chance of 100 or more, or a label that already holds percentages, shows the bare label.
        // Anything lower is prefixed with the chance, so thunderbolt with no template chance renders
        // as "10% paralysis".
        return if (chance >= 100 || '%' in e.label) e.label else "$chance% ${e.label}"
    }
}
