// Stand-in for Cobblemon's pass answer to a battle action request.
package com.cobblemon.mod.common.battles

object PassActionResponse : ShowdownActionResponse()
