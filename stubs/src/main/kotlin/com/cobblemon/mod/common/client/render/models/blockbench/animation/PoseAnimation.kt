// Stand-in for Cobblemon's animation run while a pose is active.
package com.cobblemon.mod.common.client.render.models.blockbench.animation

abstract class PoseAnimation
