// Stand-in for Cobblemon's network packet base: only what this mod calls; sending is recorded.
package com.cobblemon.mod.common.api.net

interface NetworkPacket<T : NetworkPacket<T>> {
    /** Records the packet in [standinSent] instead of writing it to a connection. */
    fun sendToServer() {
        standinSent.add(this)
    }

    companion object {
        /** Every packet sent to the server, in order, for the host and tests. */
        @JvmField
        val standinSent: MutableList<NetworkPacket<*>> = java.util.Collections.synchronizedList(mutableListOf())
    }
}
