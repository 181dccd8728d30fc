/*
 * Starts the whole client once in its own run directory and checks what start wires up: the
 * startup log line, the client config file, a codec and a receiver for every server payload, the
 * raids handshake codec, key bindings whose names resolve in the en_us lang file, reload
 * listeners, and the client commands after joining. Stderr is redirected only around Host.start
 * and restored in finally, so a failing start still puts later output back on the real stream.
 */
package com.selralor

import com.google.gson.JsonParser
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.minecraft.class_310
import net.minecraft.class_3264
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

class StartTest {
    @Test
    fun `start registers payloads with receivers, named keys, commands, reload listeners and logs`() {
        val err = System.err
        val log = ByteArrayOutputStream()
        // Autoflush is on, so everything start wrote is already in the buffer when the log text is
        // searched below.
        System.setErr(PrintStream(log, true))
        try { Host.start("target/test-run/StartTest") } finally { System.setErr(err) }
        // The whole captured log is the failure message, so a missing line shows what was logged
        // instead.
        assertTrue("Eclipse Core Client initialized" in log.toString(), log.toString())
        // The config file is expected under the run directory passed to Host.start, which shows
        // that start writes its config there.
        assertTrue(Files.exists(Path.of("target/test-run/StartTest/config/eclipse-battle-hud/client.json")))

        // Every server payload has a codec and a receiver.
        val s2c = listOf("eclipse_battle_hud:" to "handshake_ack snapshot reveal roster",
            "eclipse_raids:" to "handshake_ack raid_side_config raid_boss_npc raid_ui_event cheer_ack",
            "eclipse_core:" to "display_name", "eclipse-cosmetics:" to "registry sync update",
            "eclipse_moderation:" to "viewer_open viewer_pcbox viewer_result viewer_editdata_v2",
            "eclipse_dungeon:" to "grapple_start grapple_end")
            .flatMap { (ns, paths) -> paths.split(' ').map { ns + it } }
        // The flatMap above joins each namespace prefix to each space-separated path, e.g.
        // "eclipse_core:" and "display_name" give "eclipse_core:display_name"; a new server
        // payload needs its path in these lists to be covered.
        for (id in s2c) {
            assertNotNull(PayloadTypeRegistry.playS2C().standinCodec(id), id)
            assertNotNull(ClientPlayNetworking.standinReceiver(id), id)
        }
        // Only one client-to-server payload is checked: the raids client handshake.
        assertNotNull(PayloadTypeRegistry.playC2S().standinCodec("eclipse_raids:client_handshake"))

        // Key bindings, each with its name and category in the lang file.
        val lang = JsonParser.parseReader(javaClass.getResourceAsStream("/assets/eclipse_core_client/lang/en_us.json")!!.reader()).asJsonObject
        val keys = KeyBindingHelper.standinKeyBindings()
        assertTrue(keys.map { it.standinTranslationKey() }.containsAll(listOf("key.eclipse_battle_hud.open_log",
            "key.eclipse_battle_hud.toggle_panel", "key.eclipse_core_client.open_settings", "key.eclipse_core_client.skill_1")))
        // Both the binding's own translation key and its category key must exist in the lang JSON;
        // the message names the binding that fails.
        for (k in keys) assertTrue(lang.has(k.standinTranslationKey()) && lang.has(k.standinCategory()), k.standinTranslationKey())

        // At least two reload listeners must be registered for the resource type field_14188.
        assertTrue(ResourceManagerHelper.get(class_3264.field_14188).standinListeners().size >= 2)
        // The command checks run only after Host.join; everything above is checked before joining.
        Host.join()
        val root = ClientCommandManager.standinDispatcher().root
        for (c in listOf("raidmusic", "pokemontools", "ptools")) assertNotNull(root.getChild(c), c)
        // Typing /raidmusic must return 1 and leave a chat line starting with "Raid battle music
        // ".
        assertEquals(1, Host.type("/raidmusic"))
        assertTrue(class_310.method_1551().standinChat.last().string.startsWith("Raid battle music "))
    }
}
