// Stand-in for Cobblemon's move registry: only what this mod calls, plus `register` for the host and tests.
package com.cobblemon.mod.common.api.moves

object Moves {
    private val byName = LinkedHashMap<String, MoveTemplate>()

    /** Names are matched the way showdown ids are: lower case, letters and digits only. */
    fun getByName(name: String): MoveTemplate? = byName[key(name)]

    fun register(template: MoveTemplate): MoveTemplate {
        byName[key(template.name)] = template
        return template
    }

    private fun key(name: String) = name.lowercase().filter { it.isLetterOrDigit() }
}
