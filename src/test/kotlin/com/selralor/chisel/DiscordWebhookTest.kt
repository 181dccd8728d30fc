package com.selralor.chisel

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selralor.TestBattles
import com.selralor.core.client.chisel.alert.DiscordWebhook
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

/**
 * J26: the Discord webhook. The mod accepts only https Discord hosts, so a local server cannot be
 * set through the config; the check is shown to hold, then the embed is posted to a local server
 * through DiscordWebhook's own payload and post methods.
 */
class DiscordWebhookTest {
    private fun call(name: String, vararg args: Any?): Any? =
        DiscordWebhook::class.java.declaredMethods.single { it.name == name }
            .apply { isAccessible = true }.invoke(DiscordWebhook, *args)

    @Test
    fun `alerts post one embed each, at most 2 in 5 seconds, only to Discord URLs`() {
        java.io.File("target/test-run/DiscordWebhookTest").deleteRecursively()
        Host.start("target/test-run/DiscordWebhookTest")
        val bodies = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/webhooks/1/tok") { ex ->
            bodies.add(ex.requestBody.readAllBytes().decodeToString())
            ex.sendResponseHeaders(204, -1)
            ex.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/api/webhooks/1/tok"
            val cfg = AlertsConfig(discordWebhookUrl = url, discordUserId = "123")
            val filter = AlertFilter("shinies", "Shiny Pokemon", "shiny", 0xFFD700)
            val eevee = PokemonEntity(Pokemon(TestBattles.species("Eevee", ElementalTypes.NORMAL), 5).also { it.shiny = true })
            class_310.method_1551().field_1687.standinAddEntity(eevee)
            eevee.standinSetPos(5.0, 64.0, 7.0)

            assertFalse(AlertsConfig.isValidWebhookUrl(url))
            assertTrue(AlertsConfig.isValidWebhookUrl("https://canary.discord.com/api/webhooks/1/tok"))
            assertFalse(AlertsConfig.isValidWebhookUrl("https://discord.com.evil.net/api/webhooks/1/tok"))
            assertFalse(AlertsConfig.isValidWebhookUrl("https://discord.com/channels/1"))
            assertFalse(DiscordWebhook.sendTest(cfg))
            DiscordWebhook.send(eevee, filter, cfg)
            assertNull(bodies.poll(300, TimeUnit.MILLISECONDS))

            assertEquals(listOf(true, true, false), List(3) { call("allow") })

            call("post", url, call("payload", eevee, filter, cfg.discordUserId))
            val body = JsonParser.parseString(bodies.poll(10, TimeUnit.SECONDS)).asJsonObject
            assertEquals("<@123>", body["content"].asString)
            assertEquals("[\"123\"]", body["allowed_mentions"].asJsonObject["users"].toString())
            val embed = body["embeds"].asJsonArray.single().asJsonObject
            assertEquals("Eevee (Shiny) matched Shiny Pokemon!", embed["title"].asString)
            assertEquals(0xFFD700, embed["color"].asInt)
            assertEquals("Spawn Alert for @Player", embed["author"].asJsonObject["name"].asString)
            val location = embed["fields"].asJsonArray.map { it as JsonObject }.first { it["name"].asString == "Location" }
            assertEquals("5, 64, 7", location["value"].asString)
            assertNull(bodies.poll(300, TimeUnit.MILLISECONDS))
        } finally {
            server.stop(0)
        }
    }
}
