/*
 * Builds the Cloth Config categories for general alert settings, per-filter editing and the spawn
 * recorder, and returns a closure that persists the edits. Every entry's save consumer writes only
 * into local state captured by that closure: the `global` settings copy, the `working` filter
 * list, the `deleted` id set and `newSpec`. The returned closure merges these into one config and
 * hands it to AlertsConfigs.update. It must run after Cloth Config has called the entries' save
 * consumers, because it reads whatever values they left in the captured state.
 */
package com.selralor.core.client.chisel.config

import com.selralor.core.client.chisel.ChiselColors
import com.selralor.core.client.chisel.filter.FilterConditionParser
import com.selralor.core.client.chisel.filter.FilterTags
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry
import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import java.util.Optional

/** Cloth Config categories for spawn alerts, alert filters and the spawn recorder. */
@Environment(EnvType.CLIENT)
object AlertsConfigScreen {

    /**
     * Returns the save closure rather than saving directly, so the caller decides when the merged
     * result is written.
     */
    fun addCategories(builder: ConfigBuilder): () -> Unit {
        val eb = builder.entryBuilder()
        // Each save consumer replaces this var with a modified copy, so after all consumers run it
        // holds every general and recorder setting at once.
        var global = AlertsConfigs.cfg
        // Snapshot taken at build time; filter edits go to `working`, and the closure overwrites
        // global.filters with them.
        val originalFilters = global.filters

        // A fresh AlertsConfig supplies the reset values for the general and recorder entries.
        val defaults = AlertsConfig()
        val general = builder.getOrCreateCategory(t("Spawn Alerts"))
        general.addEntry(toggle(eb, "Spawn alerts", global.alertsEnabled, defaults.alertsEnabled,
            "Chat line, sound and outline when a wild Pokemon matching an alert filter loads near you. Press the mute key (default M) to silence everything currently loaded.") {
            global = global.copy(alertsEnabled = it)
        })
        general.addEntry(toggle(eb, "Outline alerted Pokemon", global.alertHighlights, defaults.alertHighlights,
            "Draws a coloured glow outline on Pokemon that match an alert filter (per filter below).") {
            global = global.copy(alertHighlights = it)
        })
        general.addEntry(
            eb.startIntSlider(t("Alert volume"), global.masterVolume, 0, 100)
                .setDefaultValue(defaults.masterVolume)
                .setSaveConsumer { global = global.copy(masterVolume = it) }.build(),
        )
        general.addEntry(toggle(eb, "Xaero waypoint link", global.xaeroWaypointLinks, defaults.xaeroWaypointLinks,
            "With Xaero's Minimap installed, clicking the coordinates in an alert adds a waypoint.") {
            global = global.copy(xaeroWaypointLinks = it)
        })
        general.addEntry(toggle(eb, "/checkspawn details", global.checkSpawnDetails, defaults.checkSpawnDetails,
            "Hover a species in the /checkspawn reply to see its EV yield, egg groups and catch rate.") {
            global = global.copy(checkSpawnDetails = it)
        })
        // A blank URL is accepted and turns the webhook off; a non-blank one must pass
        // isValidWebhookUrl before it is saved trimmed.
        general.addEntry(
            eb.startStrField(t("Discord webhook URL"), global.discordWebhookUrl)
                .setDefaultValue("")
                .setTooltip(t("Optional. Your own Discord webhook (https://discord.com/api/webhooks/...). Only filters with \"Discord\" on post to it. Leave empty to turn it off."))
                .setErrorSupplier { if (it.isNotBlank() && !AlertsConfig.isValidWebhookUrl(it)) Optional.of(t("Not a Discord webhook URL")) else Optional.empty() }
                .setSaveConsumer { global = global.copy(discordWebhookUrl = it.trim()) }.build(),
        )
        // Whitespace around the id is ignored both when checking and when saving, so " 123 " is
        // accepted and stored as "123".
        general.addEntry(
            eb.startStrField(t("Discord user id to ping"), global.discordUserId)
                .setDefaultValue("")
                .setTooltip(t("Optional numeric Discord user id mentioned in each webhook alert."))
                .setErrorSupplier { if (it.isBlank() || it.trim().all(Char::isDigit)) Optional.empty() else Optional.of(t("Digits only")) }
                .setSaveConsumer { global = global.copy(discordUserId = it.trim()) }.build(),
        )
        general.addEntry(
            eb.startTextDescription(
                t("Exclusion zones (no alerts near your base): /pokemontools exclude add [radius], list, remove <n>, clear.")
                    .method_27694 { it.method_36139(ChiselColors.LIGHT_GRAY) },
            ).build(),
        )

        val filters = builder.getOrCreateCategory(t("Alert Filters"))
        filters.addEntry(
            eb.startTextDescription(
                t("Conditions: " + FilterTags.HELP.joinToString(" | ")).method_27694 { it.method_36139(ChiselColors.LIGHT_GRAY) },
            ).build(),
        )
        // Stays empty unless the field's save consumer runs, and parseNewFilter returns null for
        // blank input, so no filter is added then.
        var newSpec = ""
        filters.addEntry(
            eb.startStrField(t("New filter (Name: condition)"), "")
                .setDefaultValue("")
                .setTooltip(t("For example  Fire Shinies: shiny AND type=fire"))
                .setErrorSupplier { Optional.ofNullable(newFilterError(it)?.let(::t)) }
                .setSaveConsumer { newSpec = it }.build(),
        )

        // Positions in this list never change before save, because deletions are only recorded in
        // `deleted` and applied by the closure.
        val working = originalFilters.toMutableList()
        val deleted = mutableSetOf<String>()

        // Sorting only sets the display order; each row finds its filter in `working` by id, so
        // its edits land on the right element.
        for (f in originalFilters.sortedByDescending { it.priority }) {
            val index = working.indexOfFirst { it.id == f.id }
            val rows = mutableListOf<AbstractConfigListEntry<*>>()
            // Every consumer copies the current working[index], so consumers for the same filter
            // build on each other's changes instead of overwriting them.
            rows += toggle(eb, "Enabled", f.enabled, true) { working[index] = working[index].copy(enabled = it) }
            rows += eb.startStrField(t("Name"), f.name).setDefaultValue(f.name)
                .setSaveConsumer { working[index] = working[index].copy(name = it.ifBlank { working[index].id }) }.build()
            rows += eb.startStrField(t("Condition"), f.condition).setDefaultValue(f.condition)
                .setErrorSupplier { Optional.ofNullable(FilterConditionParser.validate(it)?.let(::t)) }
                .setSaveConsumer { working[index] = working[index].copy(condition = it.trim()) }.build()
            rows += eb.startColorField(t("Colour"), f.color).setDefaultValue(f.color)
                .setSaveConsumer { working[index] = working[index].copy(color = it and 0xFFFFFF) }.build()
            rows += eb.startIntField(t("Priority (higher wins)"), f.priority).setDefaultValue(f.priority)
                .setSaveConsumer { working[index] = working[index].copy(priority = it) }.build()
            rows += toggle(eb, "Chat message", f.chatMessage, true) { working[index] = working[index].copy(chatMessage = it) }
            rows += toggle(eb, "Play sound", f.playSound, true) { working[index] = working[index].copy(playSound = it) }
            rows += toggle(eb, "Repeat sound until muted", f.repeatSound, false) { working[index] = working[index].copy(repeatSound = it) }
            // The chosen enum constant is stored by its name in the `sound` field.
            rows += eb.startEnumSelector(t("Sound"), AlertSound::class.java, f.alertSound).setDefaultValue(f.alertSound)
                .setEnumNameProvider { t((it as AlertSound).displayName) }
                .setSaveConsumer { working[index] = working[index].copy(sound = it.name) }.build()
            // The reset value is a fixed 100 rather than the filter's current volume.
            rows += eb.startIntSlider(t("Volume"), f.volume, 0, 100).setDefaultValue(100)
                .setSaveConsumer { working[index] = working[index].copy(volume = it) }.build()
            rows += toggle(eb, "Outline the Pokemon", f.highlight, true) { working[index] = working[index].copy(highlight = it) }
            rows += toggle(eb, "Discord webhook", f.discord, true) { working[index] = working[index].copy(discord = it) }
            // Only a true value has an effect; ids in `deleted` are removed at save, and any other
            // edits to those filters are discarded with them.
            rows += toggle(eb, "Delete this filter", false, false) { if (it) deleted += f.id }

            // The subcategory title shows the filter name followed by its id, so filters with the
            // same name can be told apart.
            filters.addEntry(
                eb.startSubCategory(
                    t(f.name).method_27694 { it.method_36139(f.color) }.method_10852(t("  [${f.id}]").method_27694 { it.method_36139(ChiselColors.DARK_GRAY) }),
                    rows,
                ).build(),
            )
        }

        val recorder = builder.getOrCreateCategory(t("Spawn Recorder"))
        recorder.addEntry(
            eb.startTextDescription(
                t("Count the wild Pokemon that spawn around you: /pokemontools recorder start, pause, resume, summary, stop.")
                    .method_27694 { it.method_36139(ChiselColors.LIGHT_GRAY) },
            ).build(),
        )
        recorder.addEntry(toggle(eb, "Action bar status", global.recorderActionBar, defaults.recorderActionBar,
            "While recording: despawn-eligible / safe loaded Pokemon, spawns so far and elapsed time.") {
            global = global.copy(recorderActionBar = it)
        })
        recorder.addEntry(toggle(eb, "Despawn outline", global.recorderDespawnGlow, defaults.recorderDespawnGlow,
            "While recording, outline loaded wild Pokemon green, or red once they are old enough to despawn.") {
            global = global.copy(recorderDespawnGlow = it)
        })

        // Runs on save: drops deleted filters, appends the new one and remembers removed default filters.
        return {
            // Drops the deleted filters before the new one is parsed, so a new filter may reuse a
            // deleted filter's id.
            val saved = working.filterNot { it.id in deleted }
            // Returns null when the spec is blank or invalid, and then the list is saved
            // unchanged.
            val added = parseNewFilter(newSpec, saved)
            val filtersToSave = added?.let { saved + it } ?: saved
            // Only deleted ids that AlertFilter.isDefault accepts are remembered, and distinct()
            // keeps an id from appearing twice if it is deleted again later.
            val removed = (global.removedDefaultFilters +
                deleted.filter { AlertFilter.isDefault(it) }).distinct()
            AlertsConfigs.update { global.copy(filters = filtersToSave, removedDefaultFilters = removed) }
        }
    }

    /**
     * Blank input counts as valid because the field is optional. If the first colon is missing or
     * at index 0, no name was given. Otherwise only the text after that colon is checked, e.g.
     * "Fire Shinies: shiny AND type=fire" validates " shiny AND type=fire".
     */
    private fun newFilterError(value: String): String? {
        if (value.isBlank()) return null
        val colon = value.indexOf(':')
        if (colon <= 0) return "Use  Name: condition"
        return FilterConditionParser.validate(value.substring(colon + 1))
    }

    /**
     * Reuses newFilterError, so a spec the field would flag as an error is never turned into a
     * filter.
     */
    private fun parseNewFilter(value: String, existing: List<AlertFilter>): AlertFilter? {
        if (newFilterError(value) != null || value.isBlank()) return null
        val colon = value.indexOf(':')
        val name = value.substring(0, colon).trim()
        // "Fire Shinies!" becomes "fire shinies!", then "fire_shinies_", then "fire_shinies"; a
        // name made only of symbols, such as "!!!", ends up blank and falls back to "filter".
        val base = name.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_').ifBlank { "filter" }
        // Append a numeric suffix until the id is unique.
        var id = base
        var suffix = 2
        // With "fire" and "fire_2" already taken, the loop tries "fire_2" and then settles on
        // "fire_3".
        while (existing.any { it.id == id }) id = "${base}_${suffix++}"
        // Only id, name, condition and colour are set here; every other field keeps AlertFilter's
        // defaults.
        return AlertFilter(id = id, name = name, condition = value.substring(colon + 1).trim(), color = ChiselColors.AQUA)
    }

    /**
     * Shared builder for boolean rows; when tooltip is null, no tooltip is attached.
     */
    private fun toggle(
        eb: ConfigEntryBuilder,
        name: String,
        value: Boolean,
        defaultValue: Boolean,
        tooltip: String? = null,
        save: (Boolean) -> Unit,
    ): BooleanListEntry {
        val entry = eb.startBooleanToggle(t(name), value).setDefaultValue(defaultValue)
        if (tooltip != null) entry.setTooltip(t(tooltip))
        return entry.setSaveConsumer(save).build()
    }

    /** Literal text component. */
    private fun t(text: String) = class_2561.method_43470(text)
}
