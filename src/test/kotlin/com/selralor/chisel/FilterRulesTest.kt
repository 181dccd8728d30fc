/*
 * Tests the rules beneath spawn alerts. FilterConditionParser turns a condition string into a tree
 * of Or, And, Not and Tag nodes, and toPredicate() turns that tree into a test on a PokemonEntity.
 * validate returns an error text for a bad condition and null for a good one.
 * AlertsConfig.normalized() clamps numbers, trims text, drops blank and duplicate filters and
 * merges in the default filters. ExclusionZone.contains checks the server, the dimension and the
 * straight-line distance.
 */
package com.selralor.chisel

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.google.gson.Gson
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfig
import com.selralor.core.client.chisel.config.ExclusionZone
import com.selralor.core.client.chisel.filter.FilterCondition.And
import com.selralor.core.client.chisel.filter.FilterCondition.Not
import com.selralor.core.client.chisel.filter.FilterCondition.Or
import com.selralor.core.client.chisel.filter.FilterCondition.Tag
import com.selralor.core.client.chisel.filter.FilterConditionParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

/** Rules under the alerts: the filter grammar, the tags, the config normalisation and the zone distance. */
class FilterRulesTest {
    /**
     * Parses and builds the predicate anew on each call, so every assertion runs the whole path.
     */
    private fun matches(condition: String, e: PokemonEntity) = FilterConditionParser.parse(condition).toPredicate().test(e)

    @Test
    fun `the parser binds NOT over AND over OR, groups with parentheses and names what is wrong`() {
        val p = FilterConditionParser
        // NOT binds tightest, then AND, then OR, and the keywords match whatever their case.
        assertEquals(Or(listOf(Tag("shiny"), And(listOf(Tag("radiant"), Not(Tag("alpha")))))), p.parse("shiny OR radiant and not alpha"))
        // AND may follow ")" with no space, and the spaces around = are removed inside the tag.
        assertEquals(And(listOf(Or(listOf(Tag("shiny"), Tag("radiant"))), Tag("type=fire"))), p.parse("(shiny OR radiant)AND type = fire"))
        assertEquals(Not(Not(Tag("shiny"))), p.parse("NOT NOT shiny"))
        // A species value may hold spaces and dots, and the tag is stored in lower case.
        assertEquals(And(listOf(Tag("species=mr. mime"), Tag("shiny"))), p.parse("species=mr. mime AND shiny"))

        // Each message names the first problem the parser meets.
        assertEquals("Missing ')'", p.validate("(shiny OR radiant"))
        assertEquals("Unexpected ')'", p.validate("shiny)"))
        assertEquals("Condition ends too early", p.validate("shiny AND"))
        assertEquals("Expected a tag, found 'OR'", p.validate("OR shiny"))
        assertEquals("Empty condition", p.validate("  "))
        assertEquals("Unknown tag 'sparkly'", p.validate("shiny OR sparkly"))
        assertEquals("Unknown tag 'colour'", p.validate("colour=red"))
        assertEquals("Tag 'species=' needs a value", p.validate("species="))
        assertEquals("Invalid gender 'robot', expected male, female or genderless", p.validate("gender=robot"))
        assertEquals("Invalid min_level value 'ten'", p.validate("min_level=ten"))
        // Every default filter's condition must pass validation.
        assertTrue(AlertFilter.defaults().all { p.validate(it.condition) == null })
    }

    @Test
    fun `tags match shiny, species, labels, size, gender and level`() {
        Host.start("target/test-run/FilterRulesTest")
        val mewtwo = PokemonSpecies.register(Species("Mewtwo", ElementalTypes.PSYCHIC, labels = setOf("legendary")))
        val mew = PokemonSpecies.register(Species("Mew", ElementalTypes.PSYCHIC, labels = setOf("mythical")))
        val mime = PokemonSpecies.register(Species("Mr. Mime", ElementalTypes.PSYCHIC))
        fun entity(s: Species, level: Int = 10, init: Pokemon.() -> Unit = {}) = PokemonEntity(Pokemon(s, level).apply(init))

        assertTrue(matches("shiny", entity(mew) { shiny = true }))
        assertFalse(matches("shiny", entity(mew)))
        // "Mr-Mime" matches the species Mr. Mime, so the species tag does not compare names
        // character for character.
        assertTrue(matches("species=Mr-Mime", entity(mime)))
        // The whole name must match: "mew" does not match Mewtwo.
        assertFalse(matches("species=mew", entity(mewtwo)))
        assertTrue(matches("label=legendary", entity(mewtwo)))
        assertFalse(matches("label=legendary", entity(mew)))
        // The bare legendary tag also matches a mythical species, which label=legendary does not.
        assertTrue(matches("legendary", entity(mew)))
        assertFalse(matches("legendary OR label=mythical", entity(mime)))
        // Size bounds are inclusive: a scale of exactly 1.2 passes both min_size=1.2 and
        // max_size=1.5.
        assertTrue(matches("min_size=1.2 AND max_size=1.5", entity(mime) { scaleModifier = 1.2f }))
        assertFalse(matches("min_size=1.2", entity(mime) { scaleModifier = 1.1f }))
        // A scale of 1.7 counts as extreme.
        assertTrue(matches("extreme_size", entity(mime) { scaleModifier = 1.7f }))
        // Gender values are compared without regard to case.
        assertTrue(matches("gender=Female", entity(mew) { gender = Gender.FEMALE }))
        assertFalse(matches("gender=female", entity(mew) { gender = Gender.MALE }))
        // Level bounds are inclusive at both 10 and 20, so level 21 fails.
        assertTrue(matches("min_level=10 AND max_level=20", entity(mew, 10)))
        assertFalse(matches("min_level=10 AND max_level=20", entity(mew, 21)))
        // An unknown level (0) fails both bounds.
        assertFalse(matches("min_level=0", entity(mew, 0)) || matches("max_level=5", entity(mew, 0)))
    }

    @Test
    fun `the alert config is normalised and exclusion zones measure true distance`() {
        val n = AlertsConfig(
            masterVolume = 150,
            filters = listOf(AlertFilter(" a ", "", "shiny", volume = -5), AlertFilter("a", "Dupe"), AlertFilter("  "),
                AlertFilter("shinies", "Mine", "shiny AND alpha")),
            removedDefaultFilters = listOf("astral"),
            exclusionZones = listOf(ExclusionZone(radius = 9999), ExclusionZone(radius = 0)),
            discordWebhookUrl = " https://discord.com/api/webhooks/1/x ", discordUserId = " 42 ",
        ).normalized()
        // A master volume of 150 is clamped to 100.
        assertEquals(100, n.masterVolume)
        // " a " is trimmed, the second "a" and the blank id are dropped, the custom "shinies"
        // takes the default's place in user order, "astral" stays removed, and the other defaults
        // follow.
        assertEquals(listOf("a", "shinies", "radiant", "legendaries", "extreme_sizes"), n.filters.map { it.id })
        // An empty name falls back to the id.
        assertEquals("a", n.filters[0].name)
        // A volume of −5 is clamped to 0.
        assertEquals(0, n.filters[0].volume)
        assertEquals("Mine", n.filters[1].name)
        // A radius of 9999 is capped at 512, and a radius of 0 is raised to 1.
        assertEquals(listOf(512, 1), n.exclusionZones.map { it.radius })
        assertEquals("https://discord.com/api/webhooks/1/x", n.discordWebhookUrl)
        assertEquals("42", n.discordUserId)
        // A hand-edited file with nulls still gives a working config.
        val fromFile = Gson().fromJson("""{"filters":[null,{"id":"x","condition":"shiny"}],"exclusionZones":null,"discordUserId":null}""",
            AlertsConfig::class.java).normalized()
        // The null filter is dropped, and since nothing was removed, every default follows "x" in
        // default order.
        assertEquals(listOf("x", "astral", "radiant", "legendaries", "shinies", "extreme_sizes"), fromFile.filters.map { it.id })
        assertEquals(emptyList<ExclusionZone>(), fromFile.exclusionZones)
        // A null user id becomes an empty string.
        assertEquals("", fromFile.discordUserId)

        // The zone is centred at (0, 64, 0) with a radius of 512, on one host and one dimension.
        val zone = ExclusionZone("mc.example.net", "minecraft:overworld", 0, 64, 0, 512)
        // A point exactly 512 away along z is inside, so the bound is inclusive.
        assertTrue(zone.contains("mc.example.net", "minecraft:overworld", 0, 64, 512))
        // One block further along x gives sqrt(1 + 512²) ≈ 512.001, just outside, so the zone is
        // round rather than square.
        assertFalse(zone.contains("mc.example.net", "minecraft:overworld", 1, 64, 512))
        assertFalse(zone.contains("mc.example.net", "minecraft:overworld", 50_000, 64, 50_000))
        // A different host, or a different dimension, is never inside, even at the centre.
        assertFalse(zone.contains("other.example.net", "minecraft:overworld", 0, 64, 0))
        assertFalse(zone.contains("mc.example.net", "minecraft:the_nether", 0, 64, 0))
    }
}
