// Stand-in for Cobblemon's PC screen: only what this mod reads (directly and by reflection on its fields).
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_339
import net.minecraft.class_437

class PCGUI(
    val pc: ClientPC,
    val configuration: PCGUIConfiguration = PCGUIConfiguration(),
) : class_437(class_2561.method_43471("cobblemon.ui.pc.title")) {

    val storage: StorageWidget = StorageWidget(this, pc)

    /** The Pokémon shown in the portrait area: the one under the cursor, else the selected one. */
    private var previewPokemon: Pokemon? = null

    /** The sort buttons of the options row. */
    private val optionButtons: MutableList<IconButton> = mutableListOf()

    /** Whether the options row (sort buttons) is open. */
    private var displayOptions = false

    /** The wallpaper chooser, hidden until the host opens it. */
    private var wallpaperWidget: class_339? = null

    override fun method_25426() {
        // Adds no buttons or child widgets, unlike Cobblemon's screen, and the chooser is never
        // added as a child.
        super.method_25426()
        storage.screenLoaded = true
        wallpaperWidget = WallpaperWidget(20, 40).also { it.field_22764 = false }
    }

    /** Host hook: shows the wallpaper chooser (as the wallpaper button does) and returns it to fill. */
    fun standinOpenWallpapers(): WallpaperWidget = (wallpaperWidget as WallpaperWidget).also { it.field_22764 = true }

    /** Host hook: the Pokémon the cursor rests on (the real screen sets it from slot hover). */
    fun standinPreview(pokemon: Pokemon?) {
        previewPokemon = pokemon
    }
}
