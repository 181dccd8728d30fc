/*
 * Maps each alert-sound choice to a vanilla sound id in the minecraft namespace. byName turns a
 * stored name back into an entry, and sound builds the sound event the first time it is used.
 */
package com.selralor.core.client.chisel.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_3414

/**
 * The sounds an alert filter can play. Filters store the entry's [name], so renaming an entry
 * would reset every filter that uses it to [PLING].
 */
@Environment(EnvType.CLIENT)
enum class AlertSound(val displayName: String, private val soundId: String) {
    /**
     * PLING is the entry byName falls back to.
     */
    PLING("Pling", "block.note_block.pling"),
    CHIME("Chime", "block.note_block.chime"),
    BELL("Bell", "block.note_block.bell"),
    XYLOPHONE("Xylophone", "block.note_block.xylophone"),
    HARP("Harp", "block.note_block.harp"),
    /**
     * Unlike the note-block entries above, this one uses an amethyst block sound id.
     */
    AMETHYST("Amethyst", "block.amethyst_block.chime"),
    EXPERIENCE("Experience orb", "entity.experience_orb.pickup"),
    LEVEL_UP("Level up", "entity.player.levelup");

    /** The vanilla sound event, built on first use. */
    val sound: class_3414 by lazy { class_3414.method_47908(class_2960.method_60655("minecraft", soundId)) }

    companion object {
        /** Case is ignored; an unknown or missing name falls back to [PLING]. */
        fun byName(name: String?): AlertSound = entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: PLING
    }
}
