// Stand-in for a Cobblemon Pokémon's riding data: only what this mod reads (the styles it can be ridden in).
package com.cobblemon.mod.common.api.riding

class RidingProperties(val behaviours: Map<RidingStyle, Any>? = null)
