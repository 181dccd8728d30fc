// Stand-in for Cobblemon's client-side PC: only what this mod calls.
package com.cobblemon.mod.common.client.storage

import java.util.UUID

class ClientPC(val uuid: UUID = UUID.randomUUID(), boxCount: Int = 30) {
    val boxes: MutableList<ClientBox> = MutableList(boxCount) { ClientBox() }
}
