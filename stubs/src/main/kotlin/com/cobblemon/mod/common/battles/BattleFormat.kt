// Stand-in for Cobblemon's battle format: only what this mod reads.
package com.cobblemon.mod.common.battles

class BattleFormat(val battleType: BattleType = BattleType())
