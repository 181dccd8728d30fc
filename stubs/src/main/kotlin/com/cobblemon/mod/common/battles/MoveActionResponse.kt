// Stand-in for Cobblemon's move answer to a battle action request: only what this mod reads.
package com.cobblemon.mod.common.battles

class MoveActionResponse(
    val moveName: String,
    val targetPnx: String? = null,
    val gimmickID: String? = null,
) : ShowdownActionResponse()
