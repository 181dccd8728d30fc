// Stand-in for Cobblemon's PC screen options: only what this mod reads.
package com.cobblemon.mod.common.client.gui.pc

class PCGUIConfiguration(val showParty: Boolean = true)
