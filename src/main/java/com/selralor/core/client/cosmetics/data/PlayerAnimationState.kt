package com.selralor.core.client.cosmetics.data

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Player animation states, each with the id of its named animation.
 */
@Environment(EnvType.CLIENT)
enum class PlayerAnimationState(val id: String) {
    /**
     * The id, not the enum name, is the animation name, so WALKING uses "walk".
     */
    IDLE("idle"),
    WALKING("walk"),
    RUNNING("run"),
    CROUCHING("crouch"),
    SWIMMING("swim"),
    FLYING("fly"),
    SLEEPING("sleep"),
    ATTACKING("attack"),
    USING_ITEM("use_item")
}
