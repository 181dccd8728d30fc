// Stand-in for Cobblemon's PC wallpaper chooser: a plain list of wallpaper entries, one per row; only what this mod reads.
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_339
import net.minecraft.class_364
import net.minecraft.class_4069

class WallpaperWidget(x: Int, y: Int) : class_339(x, y, WIDTH, 0, class_2561.method_43473()), class_4069 {
    /** One row of the chooser: the wallpaper and its alternate (read by field name). */
    class Entry(val x: Int, val y: Int, private val wallpaper: class_2960, private val altWallpaper: class_2960?) : class_364 {
        override fun method_25405(mouseX: Double, mouseY: Double): Boolean =
            mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + ROW
    }

    val entries: MutableList<Entry> = mutableListOf()
    private var focused: class_364? = null

    /** Adds a row under the last one. */
    fun standinAdd(wallpaper: class_2960, altWallpaper: class_2960? = null): Entry =
        Entry(method_46426(), method_46427() + entries.size * ROW, wallpaper, altWallpaper).also {
            entries += it
            field_22759 = entries.size * ROW
        }

    override fun method_25396(): List<class_364> = entries
    override fun method_25395(focused: class_364?) { this.focused = focused }
    override fun method_25399(): class_364? = focused

    companion object {
        const val WIDTH = 60
        const val ROW = 20
    }
}
