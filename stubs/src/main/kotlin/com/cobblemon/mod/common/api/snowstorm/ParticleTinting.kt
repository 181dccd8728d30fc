// Stand-in for a Cobblemon snowstorm particle tint: a fixed RGBA colour.
package com.cobblemon.mod.common.api.snowstorm

import com.bedrockk.molang.runtime.MoLangRuntime
import org.joml.Vector4f

class ParticleTinting(val red: Float = 1f, val green: Float = 1f, val blue: Float = 1f, val alpha: Float = 1f) {
    /**
     * Ignores the runtime, unlike Cobblemon, which evaluates the tint's MoLang expressions with
     * it.
     */
    fun getTint(runtime: MoLangRuntime): Vector4f = Vector4f(red, green, blue, alpha)
}
