/*
 * Registers a client-side chat command tree under a long name and a short alias, covering spawn
 * alerts, alert filters, per-server exclusion zones, the Discord webhook and the spawn recorder.
 * build assembles the whole Brigadier tree for one name, and each leaf either acts inline or calls
 * a small handler below. Settings changes go through AlertsConfigs.update with a modified copy of
 * the config, so handlers first read AlertsConfigs.cfg to check their input and then write the
 * copy. Replies go through ok and fail, which add the purple prefix and return 1 or 0 as the
 * command result, while line sends extra unprefixed rows beneath them.
 */
package com.selralor.core.client.chisel.command

import com.selralor.core.client.chisel.ChiselColors
import com.selralor.core.client.chisel.colored
import com.selralor.core.client.chisel.alert.AlertWorlds
import com.selralor.core.client.chisel.alert.DiscordWebhook
import com.selralor.core.client.chisel.alert.SpawnAlerts
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfig
import com.selralor.core.client.chisel.config.AlertsConfigs
import com.selralor.core.client.chisel.config.ExclusionZone
import com.selralor.core.client.chisel.filter.FilterConditionParser
import com.selralor.core.client.chisel.filter.FilterTags
import com.selralor.core.client.chisel.recorder.SpawnRecorder
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import java.util.Locale
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.minecraft.class_2561
import net.minecraft.class_5250

/**
 * Client commands for Pokémon features.
 *
 *   /pokemontools
 *   /ptools                       -- same, shorter
 *   /pokemontools alert muteall   -- mute every loaded pokemon
 *   /pokemontools filter list     -- show alert filters (green = active)
 *   /pokemontools filter add <id> <condition>
 *   /pokemontools exclude add [radius]   -- mute alerts near here on this server
 *   /pokemontools record start|pause|resume|stop|summary
 */
@Environment(EnvType.CLIENT)
object PokemonToolsCommand {

    /**
     * The main command name; the alias gets an identical tree, but the help and recorder texts
     * always print this name.
     */
    const val ROOT = "pokemontools"
    private const val ALIAS = "ptools"

    /**
     * Each name gets its own identical tree built from scratch, so a change in build reaches both
     * names, and neither is a redirect of the other.
     */
    fun register(dispatcher: CommandDispatcher<FabricClientCommandSource>) {
        dispatcher.register(build(ROOT))
        dispatcher.register(build(ALIAS))
    }

    /**
     * Running the bare root prints help. Optional trailing arguments, such as the exclude radius,
     * are built as an executes on the parent literal plus a child argument node with its own
     * executes.
     */
    private fun build(name: String): LiteralArgumentBuilder<FabricClientCommandSource> =
        literal(name)
            .executes { help(it) }
            .then(
                literal("alert")
                    .then(
                        literal("mute")
                            .then(
                                argument("uuid", StringArgumentType.string())
                                    .executes { ctx ->
                                        val uuid = runCatching {
                                            // fromString throws on text that is not a UUID, and
                                            // runCatching turns that into null, so bad input gets
                                            // a red reply with result 0 instead of an exception.
                                            UUID.fromString(StringArgumentType.getString(ctx, "uuid"))
                                        }.getOrNull() ?: return@executes fail(ctx, "Not a Pokemon id.")
                                        SpawnAlerts.mute(uuid)
                                        ok(ctx, "Pokemon muted.")
                                    },
                            ),
                    )
                    .then(
                        literal("muteall").executes { ctx ->
                            ok(ctx, "Muted ${SpawnAlerts.muteAll()} loaded Pokemon.")
                        },
                    )
                    .then(
                        literal("unmuteall").executes { ctx ->
                            SpawnAlerts.unmuteAll()
                            ok(ctx, "All Pokemon unmuted.")
                        },
                    )
                    .then(
                        literal("on")
                            .executes { setAlerts(it, true) },
                    )
                    .then(
                        literal("off")
                            .executes { setAlerts(it, false) },
                    ),
            )
            .then(
                literal("filter")
                    .executes { listFilters(it) }
                    .then(
                        literal("list")
                            .executes { listFilters(it) },
                    )
                    .then(
                        literal("help")
                            .executes { ctx ->
                                ok(ctx, "Filter conditions:")
                                // Each help entry is indented by two spaces and sent without the
                                // prefix. The literal 1 after the loop is the success result,
                                // because line returns nothing.
                                FilterTags.HELP.forEach { line(ctx, colored("  $it", ChiselColors.LIGHT_GRAY)) }
                                1
                            },
                    )
                    .then(
                        literal("add")
                            .then(
                                argument("id", StringArgumentType.word())
                                    .then(
                                        argument("condition", StringArgumentType.greedyString())
                                            .executes { addFilter(it) },
                                    ),
                            ),
                    )
                    .then(
                        literal("remove")
                            .then(
                                argument("id", StringArgumentType.word())
                                    .suggests { _, b -> AlertsConfigs.cfg.filters.forEach { f -> b.suggest(f.id) }; b.buildFuture() }
                                    .executes { removeFilter(it) },
                            ),
                    )
                    .then(literal("enable").then(filterIdArg().executes { setFilterEnabled(it, true) }))
                    .then(literal("disable").then(filterIdArg().executes { setFilterEnabled(it, false) })),
            )
            .then(
                literal("exclude")
                    .executes { listZones(it) }
                    .then(
                        literal("list")
                            .executes { listZones(it) },
                    )
                    .then(
                        literal("add")
                            .executes { addZone(it, ExclusionZone.DEFAULT_RADIUS) }
                            .then(
                                argument("radius", IntegerArgumentType.integer(1, ExclusionZone.MAX_RADIUS))
                                    .executes { addZone(it, IntegerArgumentType.getInteger(it, "radius")) },
                            ),
                    )
                    .then(
                        literal("remove")
                            .then(
                                argument("number", IntegerArgumentType.integer(1))
                                    .executes { removeZone(it) },
                            ),
                    )
                    .then(
                        literal("clear")
                            .executes { ctx ->
                                val world = AlertWorlds.currentWorldKey()
                                // Only zones whose world key matches the current one are dropped;
                                // zones saved for other servers stay in the list.
                                AlertsConfigs.update { it.copy(exclusionZones = it.exclusionZones.filterNot { z -> z.world == world }) }
                                ok(ctx, "Removed every exclusion zone on this server.")
                            },
                    ),
            )
            .then(
                literal("webhook")
                    .then(
                        literal("set")
                            .then(
                                argument("url", StringArgumentType.greedyString())
                                    .executes { ctx ->
                                        val url = StringArgumentType.getString(ctx, "url").trim()
                                        // greedyString takes everything to the end of the input,
                                        // so the URL is trimmed before the check. If the check
                                        // fails, the stored URL is left unchanged.
                                        if (!AlertsConfig.isValidWebhookUrl(url)) {
                                            return@executes fail(ctx, "That is not a Discord webhook URL (https://discord.com/api/webhooks/...).")
                                        }
                                        AlertsConfigs.update { it.copy(discordWebhookUrl = url) }
                                        ok(ctx, "Webhook saved. Turn on \"Discord\" for the filters that should use it.")
                                    },
                            ),
                    )
                    .then(
                        literal("clear").executes { ctx ->
                            AlertsConfigs.update { it.copy(discordWebhookUrl = "") }
                            ok(ctx, "Webhook removed.")
                        },
                    )
                    .then(
                        literal("test").executes { ctx ->
                            if (DiscordWebhook.sendTest(AlertsConfigs.cfg)) ok(ctx, "Test message sent.")
                            else fail(ctx, "No valid webhook URL set.")
                        },
                    ),
            )
            .then(recorder("recorder"))
            .then(recorder("record"))

    /**
     * Registered twice, as recorder and record, so both spellings reach the same subcommands. Each
     * subcommand tests the session state first and names the precondition that failed.
     */
    private fun recorder(name: String): LiteralArgumentBuilder<FabricClientCommandSource> = literal(name)
        .executes { ctx -> ok(ctx, "Spawn recorder: /pokemontools recorder start | pause | resume | stop | summary") }
        .then(
            literal("start").executes { ctx ->
                if (SpawnRecorder.start()) ok(ctx, "Spawn recorder started.") else fail(ctx, "A recorder session is already running.")
            },
        )
        .then(
            literal("pause").executes { ctx ->
                val s = SpawnRecorder.session ?: return@executes fail(ctx, "No active session.")
                // pause returns false when the session is already paused, and that case is
                // reported as a failure rather than as a silent success.
                if (s.pause()) ok(ctx, "Spawn recorder paused.") else fail(ctx, "Already paused.")
            },
        )
        .then(
            literal("resume").executes { ctx ->
                val s = SpawnRecorder.session ?: return@executes fail(ctx, "No active session.")
                // resume mirrors pause: false means the session was not paused, which gives result
                // 0.
                if (s.resume()) ok(ctx, "Spawn recorder resumed.") else fail(ctx, "Already running.")
            },
        )
        .then(
            literal("stop").executes { ctx ->
                val s = SpawnRecorder.stop() ?: return@executes fail(ctx, "No active session.")
                // stop returns the session it ended, or null when none was running. The final
                // summary is built from that returned object and lists the top 3 species.
                summary(ctx, "Session ended", s, 3)
            },
        )
        .then(
            literal("summary").executes { ctx ->
                val s = SpawnRecorder.session ?: return@executes fail(ctx, "No active session.")
                // Unlike stop, this leaves the session running and asks for the top 10 species.
                summary(ctx, "Session summary", s, 10)
            },
        )

    /**
     * Shared by enable and disable. It suggests the ids of the filters configured at the moment
     * completion runs, so new filters appear without re-registering.
     */
    private fun filterIdArg(): RequiredArgumentBuilder<FabricClientCommandSource, String> = argument("id", StringArgumentType.word())
        .suggests { _, b -> AlertsConfigs.cfg.filters.forEach { f -> b.suggest(f.id) }; b.buildFuture() }

    /**
     * The root's executes action; it always succeeds.
     */
    private fun help(ctx: CommandContext<FabricClientCommandSource>): Int {
        ok(ctx, "Pokemon tools commands (/pokemontools or /ptools):")
        // The lines always show the /pokemontools name, even when the player typed the alias.
        listOf(
            "alert muteall | unmuteall | on | off",
            "filter list | help | add <id> <condition> | remove <id> | enable <id> | disable <id>",
            "exclude list | add [radius] | remove <n> | clear",
            "webhook set <url> | clear | test",
            "recorder start | pause | resume | stop | summary",
        ).forEach { line(ctx, colored("  /pokemontools $it", ChiselColors.LIGHT_GRAY)) }
        return 1
    }

    /**
     * Flips only the global switch; filters and exclusion zones are kept as they are.
     */
    private fun setAlerts(ctx: CommandContext<FabricClientCommandSource>, on: Boolean): Int {
        AlertsConfigs.update { it.copy(alertsEnabled = on) }
        return ok(ctx, "Spawn alerts ${if (on) "on" else "off"}.")
    }

    private fun listFilters(ctx: CommandContext<FabricClientCommandSource>): Int {
        ok(ctx, "Alert filters (highest priority first):")
        // The sort affects only the display and leaves the stored filter order untouched. Kotlin's
        // sort is stable, so filters with equal priority keep their stored order.
        for (f in AlertsConfigs.cfg.filters.sortedByDescending { it.priority }) {
            // Enabled filters get a green filled dot and disabled ones a dark gray hollow dot. The
            // name uses the filter's own color, followed by the id in brackets and the raw
            // condition.
            val line = class_2561.method_43473()
                .method_10852(colored(if (f.enabled) "  ● " else "  ○ ", if (f.enabled) ChiselColors.GREEN else ChiselColors.DARK_GRAY))
                .method_10852(colored(f.name, f.color))
                .method_10852(colored(" [${f.id}] ", ChiselColors.DARK_GRAY))
                .method_10852(colored(f.condition, ChiselColors.LIGHT_GRAY))
            line(ctx, line)
        }
        return 1
    }

    private fun addFilter(ctx: CommandContext<FabricClientCommandSource>): Int {
        // Ids are lowercased when adding, so "Shiny" and "shiny" name the same filter. remove,
        // enable and disable match the id exactly as typed.
        val id = StringArgumentType.getString(ctx, "id").lowercase()
        val condition = StringArgumentType.getString(ctx, "condition").trim()
        // validate yields an error message or null. Any message stops the command before the
        // config is touched, replying "Invalid condition: " plus that message with result 0.
        FilterConditionParser.validate(condition)?.let { return fail(ctx, "Invalid condition: $it") }
        // Looked up in the snapshot taken before update. For an existing id only the condition is
        // replaced, and its name, color, enabled state and priority are kept.
        val existing = AlertsConfigs.cfg.filters.firstOrNull { it.id == id }
        // A new filter uses the id as both its id and its name and is colored aqua.
        AlertsConfigs.update {
            it.copy(
                filters = if (existing != null) it.filters.map { f -> if (f.id == id) f.copy(condition = condition) else f }
                else it.filters + AlertFilter(id, id, condition, ChiselColors.AQUA),
            )
        }
        // The wording depends on the snapshot lookup made above, not on the list that update
        // received.
        return ok(ctx, if (existing != null) "Filter '$id' updated." else "Filter '$id' added.")
    }

    private fun removeFilter(ctx: CommandContext<FabricClientCommandSource>): Int {
        val id = StringArgumentType.getString(ctx, "id")
        // Fails with result 0 unless some filter has exactly this id.
        if (AlertsConfigs.cfg.filters.none { it.id == id }) return fail(ctx, "No filter '$id'.")
        // distinct keeps each id at most once in removedDefaultFilters, even if the same built-in
        // id was already recorded.
        AlertsConfigs.update {
            it.copy(
                filters = it.filters.filterNot { f -> f.id == id },
                // Built-in filters are also recorded as removed.
                removedDefaultFilters = if (AlertFilter.isDefault(id)) (it.removedDefaultFilters + id).distinct() else it.removedDefaultFilters,
            )
        }
        return ok(ctx, "Filter '$id' removed.")
    }

    private fun setFilterEnabled(ctx: CommandContext<FabricClientCommandSource>, enabled: Boolean): Int {
        val id = StringArgumentType.getString(ctx, "id")
        if (AlertsConfigs.cfg.filters.none { it.id == id }) return fail(ctx, "No filter '$id'.")
        // map keeps the list order and changes only the entries whose id matches.
        AlertsConfigs.update { it.copy(filters = it.filters.map { f -> if (f.id == id) f.copy(enabled = enabled) else f }) }
        return ok(ctx, "Filter '$id' ${if (enabled) "enabled" else "disabled"}.")
    }

    /**
     * Pairs each zone with its index in the full config list and keeps only the current world's
     * zones, so the per-server number shown to the player can be mapped back. Example: with zones
     * A(world1), B(world2), C(world1), on world1 this gives (0, A) and (2, C).
     */
    private fun zonesHere(): List<IndexedValue<ExclusionZone>> {
        val world = AlertWorlds.currentWorldKey()
        return AlertsConfigs.cfg.exclusionZones.withIndex().filter { it.value.world == world }
    }

    private fun listZones(ctx: CommandContext<FabricClientCommandSource>): Int {
        val zones = zonesHere()
        // With no zones here, this still counts as success and hints at the add command.
        if (zones.isEmpty()) return ok(ctx, "No alert exclusion zones on this server. /pokemontools exclude add [radius]")
        ok(ctx, "Alert exclusion zones on this server:")
        // The numbers shown are 1-based positions within this server's zones, not global indices;
        // removeZone reads the same numbering.
        zones.forEachIndexed { i, (_, z) ->
            line(ctx, colored("  #${i + 1} ${z.dimension} ${z.x}, ${z.y}, ${z.z} (radius ${z.radius})", ChiselColors.LIGHT_GRAY))
        }
        return 1
    }

    private fun addZone(ctx: CommandContext<FabricClientCommandSource>, radius: Int): Int {
        // The zone stores the world key, a dimension string read from the player's world, the
        // three coordinates of pos and the radius. The radius is already within 1 to MAX_RADIUS
        // when typed, or DEFAULT_RADIUS when left out.
        val player = ctx.source.player
        val pos = player.method_24515()
        val world = AlertWorlds.currentWorldKey()
        val dimension = player.method_37908().method_27983().method_29177().toString()
        val zone = ExclusionZone(world, dimension, pos.method_10263(), pos.method_10264(), pos.method_10260(), radius)
        // Zones are appended with no check for duplicates, so the same spot can be added twice.
        AlertsConfigs.update { it.copy(exclusionZones = it.exclusionZones + zone) }
        return ok(ctx, "Alerts are off within $radius blocks of ${pos.method_10263()}, ${pos.method_10264()}, ${pos.method_10260()}.")
    }

    private fun removeZone(ctx: CommandContext<FabricClientCommandSource>): Int {
        val n = IntegerArgumentType.getInteger(ctx, "number")
        // n is the 1-based number shown by listZones. Example: if the zones here are (0, A) and
        // (2, C), "remove 2" picks C and drops global index 2. A number past the end of this
        // server's list fails.
        val target = zonesHere().getOrNull(n - 1) ?: return fail(ctx, "No zone #$n here.")
        // target.index comes from the config read before update, and filterIndexed drops that
        // position from the list that update supplies.
        AlertsConfigs.update {
            it.copy(exclusionZones = it.exclusionZones.filterIndexed { i, _ -> i != target.index })
        }
        return ok(ctx, "Zone #$n removed.")
    }

    /**
     * top is the number of species rows requested. The rate is formatted with one decimal under
     * Locale.ROOT, so the separator is always a dot; for example, 12.345 shows as 12.3.
     */
    private fun summary(ctx: CommandContext<FabricClientCommandSource>, title: String, s: SpawnRecorder.Session, top: Int): Int {
        ok(ctx, "Spawn recorder: $title")
        line(ctx, colored("  Time: ${SpawnRecorder.formatDuration(s.elapsedMs)}", ChiselColors.LIGHT_GRAY))
        line(ctx, colored("  Spawns: ${s.total} (${"%.1f".format(Locale.ROOT, s.spawnsPerMinute)}/min)", ChiselColors.LIGHT_GRAY))
        // Each row shows a 1-based rank, the species and its count.
        s.top(top).forEachIndexed { i, (species, count) ->
            line(
                ctx,
                class_2561.method_43473()
                    .method_10852(colored("    #${i + 1} ", ChiselColors.AQUA))
                    .method_10852(colored(species, ChiselColors.PINK))
                    .method_10852(colored(" - $count", ChiselColors.WHITE)),
            )
        }
        return 1
    }

    private fun prefix(): class_5250 = colored("[Pokemon Tools] ", ChiselColors.PURPLE)

    /**
     * Sends a row without the prefix. It is used for list items under an ok header.
     */
    private fun line(ctx: CommandContext<FabricClientCommandSource>, text: class_2561) {
        ctx.source.sendFeedback(text)
    }

    /**
     * Returns 1 so a handler can pass it straight back as a successful command result.
     */
    private fun ok(ctx: CommandContext<FabricClientCommandSource>, message: String): Int {
        ctx.source.sendFeedback(prefix().method_10852(colored(message, ChiselColors.WHITE)))
        return 1
    }

    /**
     * The player still gets feedback, in red, but the 0 result marks the command as unsuccessful
     * to Brigadier.
     */
    private fun fail(ctx: CommandContext<FabricClientCommandSource>, message: String): Int {
        ctx.source.sendFeedback(prefix().method_10852(colored(message, ChiselColors.RED)))
        return 0
    }
}
