// Stand-in for a Cobblemon Bedrock animation file: its animations by name (read with Gson).
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

class BedrockAnimationGroup(
    val formatVersion: String = "",
    val animations: Map<String, BedrockAnimation> = emptyMap(),
)
