// Stand-in for Cobblemon's client singleton: only what this mod calls.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.storage.ClientStorageManager

object CobblemonClient {
    /** The battle the player is in or watching; null outside battle. */
    var battle: ClientBattle? = null

    val storage: ClientStorageManager = ClientStorageManager()

    /** Leaves the current battle. */
    fun endBattle() {
        battle = null
    }
}
