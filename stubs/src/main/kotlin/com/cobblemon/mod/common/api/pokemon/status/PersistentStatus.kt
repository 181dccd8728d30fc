// Stand-in for Cobblemon's lasting status condition (burn, sleep, ...): only what this mod reads.
package com.cobblemon.mod.common.api.pokemon.status

class PersistentStatus(val showdownName: String)
