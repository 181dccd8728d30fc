/*
 * Feeds cosmetic registry, sync and update payloads to the client and renders another player with
 * the cosmetic feature renderer. The model and animation are read from resources placed in the
 * client's resource manager. Equipped models draw their texture layer, and auras start a particle
 * storm. Both are cleared by invisibility, unequip, entity unload, resource reload and leaving. A
 * second test feeds the decoders directly to check which models and slots they keep.
 */
package com.selralor.extras

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.selralor.core.client.cosmetics.cache.CosmeticClientCache
import com.selralor.core.client.cosmetics.data.Cosmetic
import com.selralor.core.client.cosmetics.data.CosmeticModel
import com.selralor.core.client.cosmetics.data.CosmeticOffset
import com.selralor.core.client.cosmetics.data.CosmeticSlot
import com.selralor.core.client.cosmetics.network.CosmeticRegistryPayload
import com.selralor.core.client.cosmetics.network.CosmeticSyncPayload
import com.selralor.core.client.cosmetics.network.CosmeticUpdatePayload
import com.selralor.core.client.cosmetics.render.CosmeticParticleManager
import io.netty.buffer.ByteBufUtil
import io.netty.buffer.Unpooled
import java.util.UUID
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.minecraft.class_1007
import net.minecraft.class_1299
import net.minecraft.class_1921
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_3264
import net.minecraft.class_3887
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_5617
import net.minecraft.class_591
import net.minecraft.class_742
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

class CosmeticsTest {
    private fun id(ns: String, path: String) = class_2960.method_60655(ns, path)

    @Test
    fun `registry, sync and update draw on visible players and clear on unload, reload and leave`() {
        val client = Host.start("target/test-run/CosmeticsTest")
        Host.join()
        val resources = client.method_1478()
        // The geometry needs a player_root bone under root so the crown can attach to the player
        // model.
        resources.standinPut(id("eclipse-cosmetics", "geo/crown.geo.json"),
            """{"minecraft:geometry":[{"bones":[{"name":"root"},{"name":"player_root","parent":"root"}]}]}""".toByteArray())
        // The aura animation names the effect "sparkle", so that particle must be registered under
        // cobblemon:sparkle.
        BedrockParticleOptionsRepository.standinRegister(BedrockParticleOptions(id("cobblemon", "sparkle")))
        resources.standinPut(id("eclipse-cosmetics", "anim/aura.json"),
            """{"animations":{"aura":{"loop":true,"animation_length":1.0,"particle_effects":{"0.0":{"effect":"sparkle"}}}}}""".toByteArray())
        StandinServer.deliver(CosmeticRegistryPayload(listOf(
            Cosmetic("crown", "Crown", "hat", CosmeticModel("geo/crown.geo.json", "crown.png")),
            Cosmetic("sparkle", "Sparkle", "aura", animation = "anim/aura.json"))))

        // The game builds a player renderer and fires the feature registration for it.
        val renderer = class_1007<class_742>(class_591())
        val helper = LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper()
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker()
            .registerRenderers(class_1299<class_742>(), renderer, helper, class_5617.class_5618())
        @Suppress("UNCHECKED_CAST")
        renderer.standinFeatures += helper.standinFeatures as List<class_3887<class_742, class_591<class_742>>>
        assertEquals(1, renderer.standinFeatures.size)

        val world = client.field_1687
        val other = class_742(world, UUID.randomUUID(), "Other")
        val uuid = other.method_5667()
        world.standinAddEntity(other)
        StandinServer.deliver(CosmeticSyncPayload(uuid, mapOf(CosmeticSlot.HAT to "crown", CosmeticSlot.AURA to "sparkle")))
        StandinServer.deliver(CosmeticUpdatePayload(uuid, "cape", "crown")) // unknown slot: dropped
        assertEquals(setOf(CosmeticSlot.HAT, CosmeticSlot.AURA), CosmeticClientCache.getEquipped(uuid).keys)

        val layers = mutableListOf<class_1921>()
        // Every render layer the draw requests is recorded in layers, in order.
        fun draw() = renderer.standinRender(other, class_4587(), class_4597.standinRecording(layers), 0, 0f, 0f, 0f, 0f)
        draw()
        // The model's texture "crown.png" resolves to textures/crown.png in the eclipse-cosmetics
        // namespace.
        assertEquals(listOf(id("eclipse-cosmetics", "textures/crown.png")), layers.map { it.standinTexture() })
        // Drawing the player with an aura equipped starts exactly one particle storm whose actor
        // is that player.
        val aura = ParticleStorm.standinStarted.single { it.actor === other }
        assertTrue(CosmeticParticleManager.isActive(uuid, "sparkle"))

        other.standinInvisible = true
        layers.clear(); draw()
        // An invisible player gets no cosmetic layers drawn.
        assertTrue(layers.isEmpty())
        other.standinInvisible = false

        StandinServer.deliver(CosmeticUpdatePayload(uuid, "hat", "")) // "" unequips
        assertNull(CosmeticClientCache.getEquipped(uuid, CosmeticSlot.HAT))
        layers.clear(); draw()
        assertTrue(layers.isEmpty())

        world.standinRemoveEntity(other) // entity unload stops the aura
        assertFalse(CosmeticParticleManager.isActive(uuid, "sparkle"))
        // After the entity unloads, one tick takes the stopped storm out of the running set.
        aura.standinTick()
        assertFalse(aura in ParticleStorm.standinRunning)

        world.standinAddEntity(other)
        // Once the player is loaded again, drawing restarts its aura.
        draw()
        assertTrue(CosmeticParticleManager.isActive(uuid, "sparkle"))
        // A resource reload stops the active cosmetic particles.
        ResourceManagerHelper.get(class_3264.field_14188).standinReload(resources)
        assertFalse(CosmeticParticleManager.isActive(uuid, "sparkle"))

        Host.leave()
        // Leaving empties both the registry and the equipped map.
        assertEquals(0, CosmeticClientCache.getRegistrySize())
        assertTrue(CosmeticClientCache.getEquipped(uuid).isEmpty())
    }

    @Test
    fun `decoders keep a model only with geometry and texture and skip unknown sync slots`() {
        Host.start("target/test-run/CosmeticsTest")
        // This test never joins, so the payload goes straight to the registry decoder.
        StandinServer.deliver(CosmeticRegistryPayload(listOf(Cosmetic("halo", "Halo", "hat",
            CosmeticModel("geo/halo.json", ""), scale = 2f, offset = CosmeticOffset(1f, 2f, 3f), version = 7))))
        val halo = CosmeticClientCache.getCosmetic("halo")!!
        // The empty texture makes the decoder drop the whole model, leaving it null.
        assertNull(halo.model)
        assertNull(halo.animation)
        // Scale, version and offset are decoded unchanged.
        assertEquals(listOf(2f, 7f), listOf(halo.scale, halo.version.toFloat()))
        assertEquals(CosmeticOffset(1f, 2f, 3f), halo.offset)

        val uuid = UUID.randomUUID()
        val raw = Unpooled.buffer()
        class_2540(raw).apply {
            // The raw sync layout is the player UUID, an entry count of 2, then pairs of slot name
            // and cosmetic id.
            method_10797(uuid); method_10804(2)
            method_10814("tail"); method_10814("t1")
            method_10814("wings"); method_10814("w1")
        }
        StandinServer.deliver("eclipse-cosmetics:sync", ByteBufUtil.getBytes(raw))
        // The unknown slot "tail" is skipped, and decoding still reaches the wings entry that
        // follows it.
        assertEquals(mapOf(CosmeticSlot.WINGS to "w1"), CosmeticClientCache.getEquipped(uuid).toMap())
    }
}
