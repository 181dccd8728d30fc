/*
 * Lists five reveal kinds with fixed numeric ids; fromId maps an id back, returning null for
 * unknown ids such as 5.
 */
package com.selralor.battlehud.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
enum class RevealKind(val id: Int) {
    MOVE(0),
    ABILITY(1),
    ITEM(2),
    DAMAGE(3),
    CAUSE(4);

    @Environment(EnvType.CLIENT)
    companion object {
        fun fromId(id: Int): RevealKind? = entries.firstOrNull { it.id == id }
    }
}
