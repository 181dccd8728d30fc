/*
 * Fixed set of slots a cosmetic can occupy, each with a wire id and a display label; network
 * handlers turn received ids back into slots through fromId.
 */
package com.selralor.core.client.cosmetics.data

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Equipment slots for cosmetics.
 */
@Environment(EnvType.CLIENT)
enum class CosmeticSlot(val id: String, val displayName: String) {
    // Cosmetic slots
    HAT("hat", "Hat"),
    CHEST("chest", "Chest"),
    ARMS("arms", "Arms"),
    LEGS("legs", "Legs"),
    WINGS("wings", "Wings"),
    BACK("back", "Back"),

    // Effect slots
    TRAIL("trail", "Trail"),
    AURA("aura", "Aura"),

    // Armor slots
    ARMOR_HELMET("armor_helmet", "Armor Helmet"),
    ARMOR_CHESTPLATE("armor_chestplate", "Armor Chestplate"),
    ARMOR_LEGGINGS("armor_leggings", "Armor Leggings"),
    ARMOR_BOOTS("armor_boots", "Armor Boots");

    companion object {
        private val byId = entries.associateBy { it.id }

        /**
         * Exact, case-sensitive lookup: "wings" gives WINGS, while "Wings" or any unknown id gives
         * null.
         */
        fun fromId(id: String): CosmeticSlot? = byId[id]
    }
}
