/*
 * Checks the tooltips BattleHudTooltips.renderForGui draws over Cobblemon's battle GUI and the
 * numbers FairDamageCalc.estimate returns behind them. The first test registers four moves, builds
 * a move selection for Pikachu against Squirtle, and reads the trimmed lines drawn when hovering
 * each move tile and the foe tile. The second calls estimate directly against Gyarados and
 * Sandshrew built from properties, covering a zero-power move, multi-hit scaling by name,
 * immunity, effectiveness and each KO label.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.moves.DamageCategory
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection
import com.cobblemon.mod.common.pokemon.Pokemon
import standin.StandinBattles
import com.selralor.battlehud.client.calc.DamageContext
import com.selralor.battlehud.client.calc.FairDamageCalc
import com.selralor.battlehud.client.hud.BattleHudTooltips
import com.selralor.battlehud.client.hud.TileGeometry
import net.minecraft.class_2561
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

class BattleTooltipTest {
    init { Host.start("target/test-run/BattleTooltipTest") }

    /**
     * Every move made here has 100 accuracy, 15 max PP and an empty description, so only id, name,
     * type, category and power differ.
     */
    private fun move(id: String, name: String, type: ElementalType, cat: DamageCategory, power: Double) =
        Moves.register(MoveTemplate(id, type, cat, power, 100.0, 15,
            displayName = class_2561.method_43470(name), description = class_2561.method_43470("")))

    /**
     * Lines are trimmed because the tooltip pads labels into columns, e.g. "Power     90".
     */
    private fun lines(ctx: class_332) = ctx.standinStrings.map { it.text.trim() }

    @Test
    fun `move tile shows power, accuracy, PP, damage and KO, foe tile shows weaknesses`() {
        move("thunderbolt", "Thunderbolt", ElementalTypes.ELECTRIC, DamageCategory.SPECIAL, 90.0)
        move("growl", "Growl", ElementalTypes.NORMAL, DamageCategory.STATUS, 0.0)
        // A translated name: the estimate keys on the move id, and "bulletseed" hits 2-5 times.
        move("bulletseed", "Kugelsaat", ElementalTypes.GRASS, DamageCategory.PHYSICAL, 25.0)
        move("magicalleaf", "Zauberblatt", ElementalTypes.GRASS, DamageCategory.PHYSICAL, 25.0)
        val battle = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Squirtle", ElementalTypes.WATER))
        val own = battle.side1.actors[0].activePokemon[0]
        CobblemonClient.storage.party.slots[0] = Pokemon(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), 50, own.battlePokemon!!.uuid)
        val gui = BattleGUI()
        // Each InBattleMove takes current then max PP, so thunderbolt shows "PP        10/15".
        val sel = BattleMoveSelection(gui, SingleActionRequest(own, ShowdownMoveset(listOf(InBattleMove("thunderbolt", 10, 15), InBattleMove("growl", 40, 40),
            InBattleMove("bulletseed", 30, 30), InBattleMove("magicalleaf", 20, 20)))))
        gui.changeActionSelection(sel)

        // Each hover point is 5 px right of and below a tile's top-left corner.
        val bolt = class_332().also { BattleHudTooltips.renderForGui(gui, it, sel.moveTiles[0].x + 5, sel.moveTiles[0].y + 5) }
        val l = lines(bolt)
        assertTrue(l.containsAll(listOf("Thunderbolt", "Power     90", "Accuracy  100%", "PP        10/15")), l.toString())
        // The damage line is a percent range followed by the type multiplier, x2 for Electric on
        // Water.
        assertTrue(l.any { Regex("Damage +\\d+–\\d+% x2").matches(it) }, l.toString())
        // Any KO bracket passes here; the exact brackets are checked in the other test.
        assertTrue(l.any { it in setOf("Guaranteed OHKO", "Possible OHKO", "2HKO", "3HKO") }, l.toString())

        val growl = lines(class_332().also { BattleHudTooltips.renderForGui(gui, it, sel.moveTiles[1].x + 5, sel.moveTiles[1].y + 5) })
        // A status move gets neither a Power nor a Damage line.
        assertTrue(growl.contains("Growl") && growl.none { it.startsWith("Damage") || it.startsWith("Power") }, growl.toString())

        // maxDamage returns the upper percent of the "Damage a–b%" line and fails if no such line
        // is drawn.
        fun maxDamage(i: Int) = lines(class_332().also { BattleHudTooltips.renderForGui(gui, it, sel.moveTiles[i].x + 5, sel.moveTiles[i].y + 5) })
            .firstNotNullOf { Regex("Damage +\\d+–(\\d+)%.*").matchEntire(it)?.groupValues?.get(1)?.toInt() }
        val single = maxDamage(3)
        // Both Grass moves have power 25, so only the id sets the hit count: bulletseed at its top
        // of 5 hits must reach at least five times magicalleaf's single hit, though both names are
        // translated.
        assertTrue(single > 0 && maxDamage(2) >= 5 * single, "${maxDamage(2)} vs $single")

        val foe = battle.side2.actors[0].activePokemon[0]
        foe.xDisplacement = 700f // Cobblemon's overlay slides the foe tile in on the right
        // rectFor gives the foe tile's bounds after the displacement; the hover is its centre.
        val r = TileGeometry.rectFor(battle, foe)!!
        val tile = lines(class_332().also { BattleHudTooltips.renderForGui(gui, it, r.x + r.w / 2, r.y + r.h / 2) })
        // Both orders are accepted for Water's two x2 weaknesses.
        assertTrue(tile.contains("x2 weak: Grass, Electric") || tile.contains("x2 weak: Electric, Grass"), tile.toString())
    }

    @Test
    fun `damage estimate branches - status, immunity, KO brackets`() {
        val atk = Pokemon(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), 100)
        // Each defender is built from its lowercased name and level with full health; the species
        // calls below register Gyarados and Sandshrew before any defender is made.
        fun defender(name: String, t: ElementalType, level: Int) = ClientBattlePokemon(java.util.UUID.randomUUID(),
            class_2561.method_43470(name), com.cobblemon.mod.common.api.pokemon.PokemonProperties(name.lowercase(), level),
            emptySet(), 1f, 1f, false, null, mutableMapOf())
        StandinBattles.species("Gyarados", ElementalTypes.WATER, ElementalTypes.FLYING)
        StandinBattles.species("Sandshrew", ElementalTypes.GROUND)
        val low = defender("Gyarados", ElementalTypes.WATER, 5)
        val high = defender("Gyarados", ElementalTypes.WATER, 100)
        fun est(power: Int, d: ClientBattlePokemon, hp: Float = 1f, type: ElementalType = ElementalTypes.ELECTRIC, a: Pokemon = atk) =
            FairDamageCalc.estimate(a, 0, false, power, type, d, 0, hp)

        // A move with power 0 gets no estimate at all.
        assertNull(est(0, low))
        // Triple Dive hits three times, its name spelled with or without the space.
        val dive = { name: String? -> FairDamageCalc.estimate(atk, 0, true, 30, ElementalTypes.NORMAL, high, 0, 1f, DamageContext(moveName = name))!!.maxPercent }
        // Only the move name in DamageContext changes here, so "triple dive" must reach three
        // times the nameless maximum, with 0.01 of slack for float rounding.
        assertTrue(dive("triple dive") >= 3 * dive(null) - 0.01f, "${dive("triple dive")} vs ${dive(null)}")
        val immune = est(90, defender("Sandshrew", ElementalTypes.GROUND, 50))!!
        // Electric into Ground gives effectiveness 0.0, both percents 0 and the label "Immune".
        assertEquals(listOf(0f, 0f, 0.0), listOf(immune.minPercent, immune.maxPercent, immune.effectiveness))
        assertEquals("Immune", immune.ko)

        val ohko = est(90, low)!!
        // 4.0 is the Water and Flying weaknesses to Electric multiplied, 2 x 2, and a level-5
        // defender against a level-100 attacker is always knocked out.
        assertEquals(4.0, ohko.effectiveness)
        assertEquals("Guaranteed OHKO", ohko.ko)
        assertTrue(ohko.minPercent <= ohko.maxPercent)
        val weak = est(20, high, type = ElementalTypes.NORMAL, a = Pokemon(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), 5))!!
        // Too little damage for any bracket gives an empty label.
        assertEquals("", weak.ko)
        val mid = est(90, high, a = Pokemon(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), 50))!!
        // A level-50 attacker against a level-100 defender falls between the extremes, so only the
        // middle brackets are accepted.
        assertTrue(mid.ko in setOf("Possible OHKO", "2HKO", "3HKO"), mid.toString())
        // the same hit on a defender with little HP left is a sure KO
        assertEquals("Guaranteed OHKO", est(90, high, hp = 0.01f, a = Pokemon(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), 50))!!.ko)
    }
}
