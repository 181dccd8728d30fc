package com.selralor.core.client.chisel.config

import com.selralor.core.client.chisel.pc.PcQuickSort
import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_3675

/**
 * This object calls client-only screen classes, so it is only loaded on the client.
 */
@Environment(EnvType.CLIENT)
object ChiselConfigScreen {

    /** Fills [b] with the Chisel config categories; returns a callback that persists edits. */
    fun addCategories(b: ConfigBuilder): () -> Unit {
        val eb = b.entryBuilder()
        // Edits build up in this local copy, and each save consumer replaces it with a changed
        // copy. Nothing is stored until the returned callback runs, so that callback must run
        // after the entries' save consumers.
        var c = ChiselConfigs.cfg
        // This fresh instance only supplies the reset-to-default value for each entry. The live
        // values come from c.
        val d = ChiselConfig()

        // getOrCreateCategory reuses a category with the same title, so these titles must stay
        // distinct to keep the tabs separate.
        val pc = b.getOrCreateCategory(class_2561.method_43470("PC Tooltips"))
        pc.addEntry(toggle(eb, "Show tooltip on hover", c.pcTooltips, d.pcTooltips,
            "Hovering a Pokemon in the PC shows its IVs, nature, ability and more.") { c = c.copy(pcTooltips = it) })
        pc.addEntry(toggle(eb, "Require Shift for details", c.pcTooltipRequireShift, d.pcTooltipRequireShift,
            "Only the name line shows until you hold Shift.") { c = c.copy(pcTooltipRequireShift = it) })
        pc.addEntry(toggle(eb, "IVs", c.tooltipIvs, d.tooltipIvs) { c = c.copy(tooltipIvs = it) })
        pc.addEntry(toggle(eb, "EVs", c.tooltipEvs, d.tooltipEvs) { c = c.copy(tooltipEvs = it) })
        pc.addEntry(toggle(eb, "Nature", c.tooltipNature, d.tooltipNature) { c = c.copy(tooltipNature = it) })
        pc.addEntry(toggle(eb, "Ability", c.tooltipAbility, d.tooltipAbility) { c = c.copy(tooltipAbility = it) })
        pc.addEntry(toggle(eb, "Held item", c.tooltipHeldItem, d.tooltipHeldItem) { c = c.copy(tooltipHeldItem = it) })
        pc.addEntry(toggle(eb, "Original trainer", c.tooltipOriginalTrainer, d.tooltipOriginalTrainer) { c = c.copy(tooltipOriginalTrainer = it) })
        pc.addEntry(toggle(eb, "Form", c.tooltipForm, d.tooltipForm) { c = c.copy(tooltipForm = it) })
        pc.addEntry(toggle(eb, "Friendship", c.tooltipFriendship, d.tooltipFriendship) { c = c.copy(tooltipFriendship = it) })
        pc.addEntry(toggle(eb, "Marks", c.tooltipMarks, d.tooltipMarks) { c = c.copy(tooltipMarks = it) })
        pc.addEntry(toggle(eb, "Ride styles", c.tooltipRideStyles, d.tooltipRideStyles) { c = c.copy(tooltipRideStyles = it) })

        val icons = b.getOrCreateCategory(class_2561.method_43470("PC Icons"))
        icons.addEntry(toggle(eb, "Show PC slot icons", c.pcIcons, d.pcIcons,
            "Small badges down the left edge of each PC slot.") { c = c.copy(pcIcons = it) })
        icons.addEntry(toggle(eb, "Shiny / Radiant / Astral", c.iconShinyTier, d.iconShinyTier) { c = c.copy(iconShinyTier = it) })
        icons.addEntry(toggle(eb, "Hidden ability", c.iconHiddenAbility, d.iconHiddenAbility) { c = c.copy(iconHiddenAbility = it) })
        icons.addEntry(toggle(eb, "High IVs", c.iconHighIvs, d.iconHighIvs) { c = c.copy(iconHighIvs = it) })
        icons.addEntry(toggle(eb, "Extreme size", c.iconExtremeSize, d.iconExtremeSize) { c = c.copy(iconExtremeSize = it) })
        icons.addEntry(toggle(eb, "Marked", c.iconMarked, d.iconMarked) { c = c.copy(iconMarked = it) })
        icons.addEntry(toggle(eb, "Rideable", c.iconRideable, d.iconRideable) { c = c.copy(iconRideable = it) })
        icons.addEntry(toggle(eb, "Shoulder-mountable", c.iconShoulderable, d.iconShoulderable) { c = c.copy(iconShoulderable = it) })
        // This is a count of perfect IVs out of six, so the range is 1..6.
        icons.addEntry(
            eb.startIntSlider(class_2561.method_43470("High IVs: perfect IVs needed"), c.highIvCount, 1, 6)
                .setDefaultValue(d.highIvCount).setSaveConsumer { c = c.copy(highIvCount = it) }.build()
        )
        // The small bound is limited to 0..1 and the large bound to 1..5, so they can only meet at
        // 1 and small can never exceed large.
        icons.addEntry(
            eb.startFloatField(class_2561.method_43470("Extreme size: at or below"), c.extremeSmallScale)
                .setDefaultValue(d.extremeSmallScale).setMin(0f).setMax(1f)
                .setSaveConsumer { c = c.copy(extremeSmallScale = it) }.build()
        )
        icons.addEntry(
            eb.startFloatField(class_2561.method_43470("Extreme size: at or above"), c.extremeLargeScale)
                .setDefaultValue(d.extremeLargeScale).setMin(1f).setMax(5f)
                .setSaveConsumer { c = c.copy(extremeLargeScale = it) }.build()
        )

        val tools = b.getOrCreateCategory(class_2561.method_43470("PC Tools"))
        tools.addEntry(toggle(eb, "Box bookmarks", c.pcBookmarks, d.pcBookmarks,
            "Bookmark up to 5 boxes and jump to them from tabs along the top of the PC.") { c = c.copy(pcBookmarks = it) })
        tools.addEntry(toggle(eb, "Quick sort", c.quickSort, d.quickSort,
            "Sort the box you are looking at with one key (hold Shift for descending).") { c = c.copy(quickSort = it) })
        // The stored mode is matched against MODES ignoring case, and the entry shows the listed
        // spelling. A mode not in the list shows the default instead. Saving writes back the
        // listed spelling.
        tools.addEntry(
            eb.startSelector(
                class_2561.method_43470("Quick sort mode"),
                PcQuickSort.MODES.toTypedArray(),
                PcQuickSort.MODES.firstOrNull { it.equals(c.quickSortMode, true) } ?: d.quickSortMode
            ).setDefaultValue(d.quickSortMode)
                .setTooltip(class_2561.method_43470("IVS (total IVs) and SIZE are sorted by the server and need an Eclipse server."))
                .setSaveConsumer { c = c.copy(quickSortMode = it) }.build()
        )
        tools.addEntry(toggle(eb, "Sort by total IVs / size buttons", c.extraSortButtons, d.extraSortButtons,
            "Two more sort buttons in the PC's options row (Shift for descending).") { c = c.copy(extraSortButtons = it) })
        // Unparseable stored keys fall back to mouse button 2
        tools.addEntry(
            eb.startKeyCodeField(
                class_2561.method_43470("Quick sort key"),
                runCatching { class_3675.method_15981(c.quickSortKey) }.getOrNull()
                    ?: class_3675.class_307.field_1672.method_1447(2)
            ).setDefaultValue(class_3675.class_307.field_1672.method_1447(2))
                .setAllowMouse(true)
                .setKeySaveConsumer { c = c.copy(quickSortKey = it.method_1441()) }.build()
        )
        tools.addEntry(toggle(eb, "Ctrl-click a wallpaper to apply it to every box", c.wallpaperApplyAll, d.wallpaperApplyAll) { c = c.copy(wallpaperApplyAll = it) })
        tools.addEntry(toggle(eb, "Create the custom wallpaper folder", c.customWallpaperFolder, d.customWallpaperFolder,
            "Creates resourcepacks/Eclipse Custom PC Wallpapers the first time you open a PC. Put your own PNGs in it and enable the pack.") { c = c.copy(customWallpaperFolder = it) })

        // The lambda reads c when it is called, not when it is built, so it stores every edit made
        // before then.
        return { ChiselConfigs.entry.update { c } }
    }

    /**
     * This builds a boolean entry with a reset default. The tooltip is attached only when one is
     * given.
     */
    private fun toggle(
        eb: ConfigEntryBuilder,
        name: String,
        value: Boolean,
        default: Boolean,
        tooltip: String? = null,
        save: (Boolean) -> Unit,
    ): BooleanListEntry {
        val builder = eb.startBooleanToggle(class_2561.method_43470(name), value).setDefaultValue(default)
        if (tooltip != null) builder.setTooltip(class_2561.method_43470(tooltip))
        return builder.setSaveConsumer(save).build()
    }
}
