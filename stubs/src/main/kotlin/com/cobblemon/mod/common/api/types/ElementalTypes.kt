// Stand-in for Cobblemon's 18 elemental types: only what this mod calls.
package com.cobblemon.mod.common.api.types

import net.minecraft.class_2561

object ElementalTypes {
    private val byName = LinkedHashMap<String, ElementalType>()

    private fun register(name: String, hue: Int): ElementalType =
        ElementalType(name, class_2561.method_43471("cobblemon.type.$name"), hue).also { byName[name] = it }

    @JvmField val NORMAL = register("normal", 0xDDDDCF)
    @JvmField val FIRE = register("fire", 0xFF7F3F)
    @JvmField val WATER = register("water", 0x4C8CFF)
    @JvmField val GRASS = register("grass", 0x5FD35F)
    @JvmField val ELECTRIC = register("electric", 0xFFD83F)
    @JvmField val ICE = register("ice", 0x7FE5FF)
    @JvmField val FIGHTING = register("fighting", 0xD3473F)
    @JvmField val POISON = register("poison", 0xA85FD3)
    @JvmField val GROUND = register("ground", 0xD8B25F)
    @JvmField val FLYING = register("flying", 0x9FB2FF)
    @JvmField val PSYCHIC = register("psychic", 0xFF5F9F)
    @JvmField val BUG = register("bug", 0xA8C63F)
    @JvmField val ROCK = register("rock", 0xB8A05F)
    @JvmField val GHOST = register("ghost", 0x705FA8)
    @JvmField val DRAGON = register("dragon", 0x6F4CFF)
    @JvmField val DARK = register("dark", 0x6B5A4C)
    @JvmField val STEEL = register("steel", 0xA8A8C6)
    @JvmField val FAIRY = register("fairy", 0xF2A0E0)

    /** The type with this id, ignoring case; null for an unknown id. */
    fun get(name: String): ElementalType? = byName[name.lowercase()]

    fun all(): List<ElementalType> = byName.values.toList()
}
