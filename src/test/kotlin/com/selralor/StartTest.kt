package com.selralor

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

class StartTest {
    @Test
    fun `start registers payloads, keys, commands and answers raidmusic`() {
        Host.start("target/test-run/start")
        assertNotNull(PayloadTypeRegistry.playS2C().standinCodec("eclipse_battle_hud:snapshot"))
        assertNotNull(PayloadTypeRegistry.playC2S().standinCodec("eclipse_raids:client_handshake"))
        assertNotNull(KeyBindingHelper.standinKeyBinding("key.eclipse_battle_hud.open_log"))
        Host.join()
        assertEquals(1, Host.type("/raidmusic"))
        val chat = class_310.method_1551().standinChat.map { it.string }
        assertTrue(chat.last().startsWith("Raid battle music "), chat.toString())
    }
}
