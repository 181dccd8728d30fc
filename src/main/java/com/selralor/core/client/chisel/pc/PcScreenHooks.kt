/*
 * Attaches the chisel PC features to each newly initialised screen that is a PCGUI and ignores all
 * other screens. Bookmarks, the extra sort buttons and the wallpaper folder are set up once per
 * init. Per-screen listeners then send clicks to wallpapers and quick sort, and key presses to
 * quick sort. Render and removal events drive the bookmark overlay. Input listeners return the
 * negation of handle, so only a sort that was actually sent cancels the event.
 */
package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.selralor.core.client.chisel.config.ChiselConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents
import net.minecraft.class_342
import net.minecraft.class_3675
import net.minecraft.class_437

/** Wires bookmarks, wallpapers, and quick sort into Cobblemon's PC screen. */
@Environment(EnvType.CLIENT)
object PcScreenHooks {

    @JvmStatic
    fun onInit(screen: class_437) {
        val pc = screen as? PCGUI ?: return
        val cfg = ChiselConfigs.cfg

        if (cfg.pcBookmarks) PcBookmarks.onInit(pc)
        // Reflection or network failures here are swallowed, so the PC still opens without the
        // extra buttons.
        runCatching { PcQuickSort.addSortButtons(pc) }
        PcWallpapers.ensureCustomFolder()

        ScreenMouseEvents.allowMouseClick(screen).register { _, mx, my, button ->
            runCatching { PcWallpapers.beforeClick(pc, mx, my, button) }
            // The wallpaper hook runs on every click and never cancels it, even when it throws.
            !runCatching { PcQuickSort.handle(pc, class_3675.class_307.field_1672.method_1447(button)) }
                .getOrDefault(false)
        }

        ScreenKeyboardEvents.allowKeyPress(screen).register { _, key, scancode, _ ->
            if (pc.method_25399() is class_342) return@register true
            !runCatching { PcQuickSort.handle(pc, class_3675.method_15985(key, scancode)) }
                .getOrDefault(false)
        }

        ScreenEvents.afterRender(screen).register { _, _, _, _, _ ->
            if (ChiselConfigs.cfg.pcBookmarks) PcBookmarks.onRender(pc)
        }
        ScreenEvents.remove(screen).register { PcBookmarks.onClose() }
    }
}
