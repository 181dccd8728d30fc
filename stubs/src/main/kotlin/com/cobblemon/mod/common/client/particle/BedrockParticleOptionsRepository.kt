// Stand-in for Cobblemon's registry of snowstorm particle effects: lookup by id, plus a host hook to add effects.
package com.cobblemon.mod.common.client.particle

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions
import net.minecraft.class_2960

object BedrockParticleOptionsRepository {
    private val effects = LinkedHashMap<class_2960, BedrockParticleOptions>()

    fun getEffect(identifier: class_2960): BedrockParticleOptions? = effects[identifier]

    /** Host hook (the real repository loads effects from resources): adds or replaces one by its id. */
    fun standinRegister(effect: BedrockParticleOptions) {
        effects[effect.id] = effect
    }
}
