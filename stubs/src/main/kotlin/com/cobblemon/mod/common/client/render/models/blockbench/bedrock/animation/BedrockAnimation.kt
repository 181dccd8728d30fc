// Stand-in for a Cobblemon Bedrock animation: its length, loop flag and timed effects.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

class BedrockAnimation(
    val shouldLoop: Boolean,
    /** Seconds. */
    val animationLength: Double,
    val effects: List<BedrockEffectKeyframe>,
) {
    var name: String = ""

    /** Throws when an effect lies outside the animation. */
    fun checkForErrors() {
        for (effect in effects) {
            check(effect.seconds >= 0f && effect.seconds <= animationLength) {
                "Effect at ${effect.seconds}s lies outside animation '$name' (${animationLength}s)"
            }
        }
    }
}
