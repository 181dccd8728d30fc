/*
 * Builds Discord webhook messages for spawn alerts and posts them off the calling thread. send
 * checks the configured URL and a sliding-window rate limit, then builds an embed from the entity
 * and filter. sendTest skips the rate limit and posts a plain text message. Both pass JSON to
 * post, which queues it on one daemon worker that sends it through a lazily built HttpClient and
 * only logs the outcome.
 */
package com.selralor.core.client.chisel.alert

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selralor.core.client.chisel.PokemonChecks
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfig
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.Instant
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1959
import net.minecraft.class_310
import net.minecraft.class_5321

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Sends matching-spawn alerts to a Discord webhook. */
@Environment(EnvType.CLIENT)
object DiscordWebhook {
    private val LOGGER: Logger = LoggerFactory.getLogger("eclipse-pokemon-tools")
    /**
     * Together with WINDOW_MS this allows at most two alerts in any five-second window; sent holds
     * accepted alert times in milliseconds, oldest first, and only allow touches it, under its
     * lock.
     */
    private const val MAX_ALERTS = 2
    private const val WINDOW_MS = 5_000L
    private val sent = ArrayDeque<Long>()

    /**
     * One worker thread with at most 8 waiting tasks, so a further pending post is rejected and
     * dropped in post. The idle worker exits after 30 seconds, and daemon threads never keep the
     * process alive.
     */
    private val executor = ThreadPoolExecutor(
        1, 1, 30L, TimeUnit.SECONDS, LinkedBlockingQueue(8),
    ) { r -> Thread(r, "eclipse-pokemon-alerts-webhook").apply { isDaemon = true } }.apply {
        allowCoreThreadTimeOut(true)
    }

    /**
     * Built on first use, which happens inside the worker, so building the client never runs on
     * the caller's thread.
     */
    private val http: HttpClient by lazy {
        HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .executor(Executors.newSingleThreadExecutor { r ->
                Thread(r, "eclipse-pokemon-alerts-http").apply { isDaemon = true }
            })
            .build()
    }

    /**
     * The rate-limit slot is taken before posting, so an alert dropped by a full queue still
     * counts towards the window.
     */
    fun send(entity: PokemonEntity, filter: AlertFilter, cfg: AlertsConfig) {
        if (!AlertsConfig.isValidWebhookUrl(cfg.discordWebhookUrl) || !allow()) return
        post(cfg.discordWebhookUrl, payload(entity, filter, cfg.discordUserId))
    }

    /**
     * Not rate limited; true only means the URL passed validation and the message was queued or
     * dropped, since delivery results reach only the log.
     */
    fun sendTest(cfg: AlertsConfig): Boolean {
        if (!AlertsConfig.isValidWebhookUrl(cfg.discordWebhookUrl)) return false
        val body = JsonObject().apply {
            addProperty("content", "Eclipse Core Client: spawn alert webhook test for @${username()}")
        }
        post(cfg.discordWebhookUrl, body)
        return true
    }

    private fun post(url: String, body: JsonObject) {
        val json = body.toString()
        try {
            executor.execute {
                try {
                    val request = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "EclipseCoreClient")
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build()
                    // The response body is discarded; a non-2xx status or any exception is logged,
                    // the latter by class name only.
                    val status = http.send(request, HttpResponse.BodyHandlers.discarding()).statusCode()
                    if (status !in 200..299) LOGGER.warn("[pokemon-tools] Discord webhook answered HTTP {}", status)
                } catch (e: Exception) {
                    LOGGER.warn("[pokemon-tools] Discord webhook failed: {}", e.javaClass.simpleName)
                }
            }
        } catch (e: RejectedExecutionException) {
            LOGGER.warn("[pokemon-tools] Discord webhook queue full, alert dropped")
        }
    }

    /** Rate limit: at most MAX_ALERTS alerts within any WINDOW_MS span. */
    @Synchronized
    private fun allow(): Boolean {
        val now = System.currentTimeMillis()
        // Example: with alerts accepted at 0 and 1000 ms, a call at 2000 ms is refused; at 5000 ms
        // the 0 entry expires since 5000 - 0 >= 5000, so that call is accepted.
        while (sent.isNotEmpty() && now - sent.peekFirst() >= WINDOW_MS) sent.pollFirst()
        if (sent.size >= MAX_ALERTS) return false
        sent.addLast(now)
        return true
    }

    private fun username(): String =
        class_310.method_1551().method_1548().method_1676()

    private fun payload(entity: PokemonEntity, filter: AlertFilter, userId: String): JsonObject {
        val pokemon = entity.pokemon
        val pos = entity.method_24515()
        // Falls back to "unknown" when no biome key is present.
        val biome = entity.method_37908().method_23753(pos).method_40230().map(::biomeName).orElse("unknown")
        // Astral is checked before Radiant and Shiny, so a Pokemon matching several gets only the
        // first label.
        val tier = when {
            PokemonChecks.isAstral(pokemon) || entity.aspects.contains("astral") -> " (Astral)"
            PokemonChecks.isRadiant(pokemon) || entity.aspects.contains("radiant") -> " (Radiant)"
            pokemon.shiny -> " (Shiny)"
            else -> ""
        }
        // The species name lowercased with non-alphanumerics removed, e.g. "Mr. Mime" becomes
        // "mrmime", gives the sprite file name.
        val slug = pokemon.species.name.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }
        val sprite = "https://play.pokemonshowdown.com/sprites/${if (pokemon.shiny) "ani-shiny" else "ani"}/$slug.gif"

        val embed = JsonObject().apply {
            add("author",
                JsonObject().apply {
                    addProperty("name", "Spawn Alert for @${username()}")
                },
            )
            addProperty("title", "${pokemon.species.name}$tier matched ${filter.name}!")
            // Embed colours are RGB integers, so the alpha byte is cut off, e.g. 0xFF336699
            // becomes 0x336699.
            addProperty("color", filter.color and 0xFFFFFF)
            add("thumbnail", JsonObject().apply { addProperty("url", sprite) })
            add("fields",
                JsonArray().apply {
                    add(field("Location", "${pos.method_10263()}, ${pos.method_10264()}, ${pos.method_10260()}", true))
                    add(field("Biome", biome, true))
                    add(field("Time", "<t:${Instant.now().epochSecond}:R>", false))
                },
            )
            add("footer",
                JsonObject().apply { addProperty("text", "Eclipse Core Client, Pokemon tools (adapted from Chiselmon)") },
            )
        }
        return JsonObject().apply {
            // The ping and the allowed_mentions list use the same digits-only check, so only that
            // user can be mentioned; otherwise users stays empty and nobody is pinged.
            if (userId.isNotBlank() && userId.all(Char::isDigit)) addProperty("content", "<@$userId>")
            add("embeds", JsonArray().apply { add(embed) })
            add("allowed_mentions",
                JsonObject().apply {
                    add(
                        "users",
                        JsonArray().apply { if (userId.all(Char::isDigit) && userId.isNotBlank()) add(userId) },
                    )
                },
            )
        }
    }

    private fun field(name: String, value: String, inline: Boolean) =
        JsonObject().apply {
            addProperty("name", name)
            addProperty("value", value)
            addProperty("inline", inline)
        }

    private fun biomeName(key: class_5321<class_1959>): String =
        key.method_29177().method_12832()
}
