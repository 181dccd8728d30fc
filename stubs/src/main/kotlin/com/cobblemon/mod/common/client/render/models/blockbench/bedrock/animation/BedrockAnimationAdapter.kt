// Stand-in for Cobblemon's Gson reader of one Bedrock animation: loop, length and particle effects.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import net.minecraft.class_2960

/**
 * Reads `loop` (only `true` loops), `animation_length` (else the last effect time) and
 * `particle_effects` (time -> one or a list of {effect, locator}). An effect id without a namespace is
 * Cobblemon's; effects the particle repository does not hold are left out.
 */
object BedrockAnimationAdapter : JsonDeserializer<BedrockAnimation> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BedrockAnimation {
        val obj = json.asJsonObject
        val loop = obj.get("loop")
        val shouldLoop = loop != null && loop.isJsonPrimitive && loop.asJsonPrimitive.isBoolean && loop.asBoolean
        // Only particle effects are read; bone keyframes and sound effects are ignored here, while
        // Cobblemon's adapter reads them too.
        val effects = mutableListOf<BedrockEffectKeyframe>()
        obj.getAsJsonObject("particle_effects")?.entrySet()?.forEach { (time, value) ->
            val seconds = time.toFloat()
            val entries = if (value.isJsonArray) value.asJsonArray.map { it.asJsonObject } else listOf(value.asJsonObject)
            for (entry in entries) {
                val effectId = entry.get("effect")?.asString ?: continue
                val id = if (':' in effectId) class_2960.method_12829(effectId) else class_2960.method_60655("cobblemon", effectId)
                val effect = id?.let { BedrockParticleOptionsRepository.getEffect(it) } ?: continue
                effects += BedrockParticleKeyframe(seconds, effect, entry.get("locator")?.asString ?: "root")
            }
        }
        val length = obj.get("animation_length")?.asDouble ?: (effects.maxOfOrNull { it.seconds.toDouble() } ?: 0.0)
        return BedrockAnimation(shouldLoop, length, effects)
    }
}
