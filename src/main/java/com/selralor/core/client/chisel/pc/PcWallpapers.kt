package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.net.messages.server.storage.pc.RequestChangePCBoxWallpaperPacket
import com.selralor.core.client.chisel.config.ChiselConfigs

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.nio.file.Files
import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.ResourcePackActivationType
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_339
import net.minecraft.class_364
import net.minecraft.class_4069
import net.minecraft.class_437

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Cobblemon PC wallpaper tweaks:
 *
 * 1. **Built-in wallpaper packs** - two always-enabled resource packs registered here
 *    (`wallpapers_default` and `wallpapers_pride`).
 *
 * 2. **Apply to all boxes** - a ctrl+left-click on a wallpaper applies it to every
 *    box at once. Hooked from the PC screen's mouse-click event in [PcScreenHooks].
 *
 * 3. Creates the "Eclipse Custom PC Wallpapers" resource-pack folder on the client
 *    so adding your own wallpapers is one folder.
 */
@Environment(EnvType.CLIENT)
object PcWallpapers {

    private val LOGGER: Logger = LoggerFactory.getLogger("eclipse-pokemon-tools")
    private const val CUSTOM_PACK_NAME = "Eclipse Custom PC Wallpapers"

    /** Register the built-in wallpaper packs. */
    fun registerBuiltinPacks() {
        // If this mod's container isn't found, no built-in packs are registered.
        val mod = FabricLoader.getInstance().getModContainer("eclipse_core_client").orElse(null) ?: return
        listOf(
            "wallpapers_default" to "Eclipse PC Wallpapers (Chiselmon)",
            "wallpapers_pride" to "Eclipse Pride PC Wallpapers (Chiselmon)",
        ).forEach { (pack, name) ->
            ResourceManagerHelper.registerBuiltinResourcePack(
                class_2960.method_60655("eclipse_core_client", pack),
                mod,
                class_2561.method_43470(name),
                ResourcePackActivationType.ALWAYS_ENABLED,
            )
        }
    }

    // Cached reflection into Cobblemon's PC screen and the wallpaper change packet.
    private val wallpaperWidgetField: Field? by lazy {
        runCatching {
            PCGUI::class.java
                .getDeclaredField("wallpaperWidget").apply { isAccessible = true }
        }.getOrNull()
    }

    private val packetConstructor: Constructor<RequestChangePCBoxWallpaperPacket>? by lazy {
        runCatching {
            RequestChangePCBoxWallpaperPacket::class.java.let {
                it.getDeclaredConstructor(
                    UUID::class.java, Int::class.javaPrimitiveType, class_2960::class.java, class_2960::class.java,
                ).apply { isAccessible = true }
            }
        }.getOrNull()
    }

    /**
     * Called before a click in the PC screen. If the apply-all option is on and a
     * ctrl+left-click lands on a wallpaper entry, apply that wallpaper to every other
     * box on this PC.
     */
    fun beforeClick(pc: PCGUI, mouseX: Double, mouseY: Double, button: Int) {
        if (button != 0 || !ChiselConfigs.cfg.wallpaperApplyAll || !class_437.method_25441()) return
        val widget = runCatching { wallpaperWidgetField?.get(pc) as? class_339 }.getOrNull() ?: return
        // A hidden widget means the wallpaper list isn't open, so the click isn't meant for it.
        if (!widget.field_22764) return

        val entries = runCatching { (widget as class_4069).method_25396() }.getOrNull() ?: return
        // Only the first entry under the cursor counts. A click on empty space returns and
        // proceeds normally.
        val entry: class_364 = entries.firstOrNull { it.method_25405(mouseX, mouseY) } ?: return

        val wallpaper = readField(entry, "wallpaper") ?: return
        val altWallpaper = readField(entry, "altWallpaper")
        // Holding shift as well applies the entry's alternate wallpaper, when it has one.
        val useAlt = class_437.method_25442() && altWallpaper != null
        // Without shift, or when the entry has no alternate, this falls back to the base
        // wallpaper.
        val appliedWallpaper = altWallpaper?.takeIf { useAlt } ?: wallpaper

        // Without the reflected constructor, apply-all does nothing and the click goes through as
        // a normal single-box change.
        val ctor = packetConstructor ?: return
        // If the current box can't be read, -1 matches no index, so every box gets the wallpaper.
        val currentBox = runCatching { pc.storage.box }.getOrDefault(-1)
        val boxes = pc.pc.boxes
        for (index in 0 until boxes.size) {
            // The current box is skipped. The click still reaches the screen after this hook, and
            // its own handling changes that box.
            if (index != currentBox) {
                // The packet always carries the base wallpaper, with the alternate only when it is
                // in use. The local box stores the one actually shown, so the screen matches
                // without waiting for the server.
                ctor.newInstance(pc.pc.uuid, index, wallpaper, if (useAlt) altWallpaper else null).sendToServer()
                boxes[index].wallpaper = appliedWallpaper
            }
        }
    }

    /**
     * Any reflection failure or a value that isn't a class_2960 gives null.
     */
    private fun readField(entry: Any, name: String): class_2960? = runCatching {
        entry.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(entry) as? class_2960
    }.getOrNull()

    /**
     * Creates the custom-wallpaper resource-pack folder with its pack.mcmeta and an
     * instructions file, unless the folder already exists.
     */
    fun ensureCustomFolder() {
        if (!ChiselConfigs.cfg.customWallpaperFolder) return
        // Failures are only logged and never stop the client.
        runCatching {
            val packRoot = class_310.method_1551().method_1479().resolve(CUSTOM_PACK_NAME)
            // An existing folder is never touched, so the user's files survive and a half-made
            // folder is never completed.
            if (Files.exists(packRoot)) return
            val wallpaperDir = packRoot.resolve("assets/cobblemon/textures/gui/pc/wallpaper")
            Files.createDirectories(wallpaperDir)
            Files.writeString(packRoot.resolve("pack.mcmeta"), MCMETA)
            Files.writeString(wallpaperDir.resolve("instructions.txt"), INSTRUCTIONS)
        }.onFailure { LOGGER.warn("[pokemon-tools] could not create the custom wallpaper folder", it) }
    }

    private const val MCMETA = """{
  "pack": {
    "pack_format": 34,
    "supported_formats": [34, 69],
    "description": "Your own Cobblemon PC wallpapers (Eclipse Core Client)"
  }
}"""

    /**
     * Written only when the folder is first made, so edits here don't reach existing folders.
     */
    private const val INSTRUCTIONS = """Eclipse Custom PC Wallpapers

1. Drop .png images into this folder. Use lowercase file names with no spaces.
   Cobblemon's own wallpapers are 174x155 pixels; use that size or at least that shape.
2. Enable the "Eclipse Custom PC Wallpapers" resource pack in Options > Resource Packs.
3. Reload (F3+T or re-enable the pack), then leave and rejoin the server.
4. Your wallpapers now show in the PC's wallpaper list. Wallpapers sort alphabetically;
   name one "aa_..." to put it first.

Only you see a custom wallpaper; other players see the default one for that box."""
}
