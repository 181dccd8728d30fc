// Stand-in for a box of Cobblemon's client-side PC: only what this mod calls.
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_2960

class ClientBox(
    /** The player's name for the box; null when unnamed. */
    var name: class_2561? = null,
    var wallpaper: class_2960 = class_2960.method_60655("cobblemon", "textures/gui/pc/wallpaper/basic.png"),
) {
    /** Thirty slots; null for an empty one. */
    val slots: MutableList<Pokemon?> = MutableList(30) { null }
}
