// Stand-in for Cobblemon's "send out party Pokémon" key binding: only what this mod calls.
package com.cobblemon.mod.common.client.keybind.keybinds

import net.minecraft.class_304
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW

/**
 * Pressing it does nothing here, unlike Cobblemon's binding, which sends out a party Pokémon.
 */
object PartySendBinding : class_304(
    "key.cobblemon.throwpartypokemon",
    class_3675.class_307.field_1668,
    GLFW.GLFW_KEY_R,
    "key.categories.cobblemon",
)
