// Stand-in for Cobblemon's answer to a battle action request: the common type of the answers this mod gives.
package com.cobblemon.mod.common.battles

abstract class ShowdownActionResponse
