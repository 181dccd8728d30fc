// Stand-in for Cobblemon's forfeit answer to a battle action request.
package com.cobblemon.mod.common.battles

class ForfeitActionResponse : ShowdownActionResponse()
