// Stand-in for a pose animation that plays a Bedrock animation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation

class BedrockPoseAnimation(val animation: BedrockAnimation) : PoseAnimation()
