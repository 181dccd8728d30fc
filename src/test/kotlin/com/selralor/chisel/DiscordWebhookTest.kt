/*
 * Runs a local HTTPS endpoint under the discord.com name and sends webhook posts through the
 * client: once for the test command, then for spawn alerts of shiny Pokémon. The handler queues
 * each request's method and body, and next() takes them off in arrival order. Three matching
 * spawns in one tick must give exactly two posts, which checks the rate limit.
 */
package com.selralor.chisel

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.JsonParser
import standin.StandinBattles
import com.selralor.core.client.chisel.config.AlertsConfigs
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import standin.Host

/**
 * The Discord webhook, through the command and the spawn alerts. discord.com resolves to
 * 127.0.0.1 (jdk.net.hosts.file, set in pom.xml); a local HTTPS server holds a self-signed
 * certificate for it, which the JVM trusts.
 */
class DiscordWebhookTest {
    @Test
    fun `webhook test posts once, alerts post embeds, at most 2 in 5 seconds`() {
        val dir = File("target/test-run/DiscordWebhookTest").apply { deleteRecursively(); mkdirs() }
        val keys = File(dir, "discord.p12").path
        // Makes a fresh self-signed key pair for discord.com, valid for two days and stored as
        // PKCS12 in the run folder.
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair",
            "-keyalg", "RSA", "-alias", "discord", "-dname", "CN=discord.com", "-ext", "SAN=dns:discord.com",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", keys, "-storepass", "secret").inheritIO().start()
        assertEquals(0, keytool.waitFor())
        // One store serves as the server's key store and the client's trust store; the properties
        // must be set before the default SSL context is first created, because it reads them at
        // that point.
        for (p in listOf("keyStore", "trustStore")) {
            System.setProperty("javax.net.ssl.$p", keys)
            System.setProperty("javax.net.ssl.${p}Password", "secret")
        }
        val bodies = LinkedBlockingQueue<String>()
        // Port 0 asks for any free port, and the real port is read from server.address when the
        // URL is set.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        server.createContext("/api/webhooks/1/abc") { ex ->
            bodies.add(ex.requestMethod + " " + ex.requestBody.readAllBytes().decodeToString())
            // Status 204 with length −1 sends no response body.
            ex.sendResponseHeaders(204, -1)
            ex.close()
        }
        server.start()
        // Waits up to 10 seconds for a request, requires POST and parses the body as a JSON
        // object.
        fun next() = bodies.poll(10, TimeUnit.SECONDS)!!.split(" ", limit = 2)
            .also { assertEquals("POST", it[0]) }.let { JsonParser.parseString(it[1]).asJsonObject }
        try {
            Host.start(dir.path)
            Host.join()
            val client = class_310.method_1551()
            Host.type("/pokemontools webhook set https://discord.com:${server.address.port}/api/webhooks/1/abc")
            // A user id makes each alert mention that user.
            AlertsConfigs.update { it.copy(discordUserId = "123") }
            Host.type("/pokemontools webhook test")
            assertEquals("Eclipse Core Client: spawn alert webhook test for @Player", next()["content"].asString)

            // Three shiny Eevee at x = 5, 10 and 15 all match the shiny filter.
            for (x in 1..3) client.field_1687.standinAddEntity(PokemonEntity(
                Pokemon(StandinBattles.species("Eevee", ElementalTypes.NORMAL), 5).also { it.shiny = true },
            ).apply { standinSetPos(x * 5.0, 64.0, 7.0) })
            Host.tick(1)
            // The first alert body is kept, and the second is only taken off the queue.
            val body = next()
            next()
            // No third post arrives within half a second, because the rate limit allows only two.
            assertNull(bodies.poll(500, TimeUnit.MILLISECONDS))
            assertEquals("<@123>", body["content"].asString)
            assertEquals("[\"123\"]", body["allowed_mentions"].asJsonObject["users"].toString())
            val embed = body["embeds"].asJsonArray.single().asJsonObject
            assertEquals("Eevee (Shiny) matched Shiny Pokemon!", embed["title"].asString)
            assertEquals(0xFFD700, embed["color"].asInt)
            assertEquals("Spawn Alert for @Player", embed["author"].asJsonObject["name"].asString)
            // The first two embed fields give the first entity's block position and its biome.
            assertEquals(listOf("Location=5, 64, 7", "Biome=plains"), embed["fields"].asJsonArray.take(2)
                .map { it.asJsonObject.let { f -> f["name"].asString + "=" + f["value"].asString } })
        } finally {
            // The server is stopped even when an assertion fails, which frees its port.
            server.stop(0)
        }
    }
}
