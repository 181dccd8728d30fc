/*
 * Builds the Cloth Config screen sections for the Chisel client settings and hands back a save
 * callback. It takes one snapshot of ChiselConfigs.cfg into a local variable that every entry's
 * save consumer shares. Each consumer replaces that variable with a copy that has one field
 * changed, so edits pile up only in this local value. ChiselConfigs.entry.update sees nothing
 * until the returned callback runs. The screen's save consumers therefore have to fire before the
 * callback, or the untouched snapshot is written back.
 */
package com.selralor.core.client.chisel.config

import com.selralor.core.client.chisel.pc.PcQuickSort
import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW

/**
 * The object holds no state of its own, so each call to addCategories builds a fresh set of
 * entries from the current config.
 */
@Environment(EnvType.CLIENT)
object ChiselConfigScreen {

    /** Fills [builder] with the Chisel config categories; returns a callback that persists edits. */
    fun addCategories(builder: ConfigBuilder): () -> Unit {
        // One entry builder serves every entry, including those made through toggle.
        val eb = builder.entryBuilder()
        // This is a var because every save lambda below reassigns it with config.copy. The lambdas
        // capture the variable rather than its value, so a later consumer starts from the result
        // of earlier ones.
        var config = ChiselConfigs.cfg
        // This fresh instance only supplies the reset-to-default value for each entry. The live
        // values come from config.
        val defaults = ChiselConfig()

        // Categories are looked up by their title text, so the three titles here must stay
        // distinct or their entries merge into one section.
        val pc = builder.getOrCreateCategory(class_2561.method_43470("PC Tooltips"))
        // The trailing lambda becomes toggle's save parameter, and the string before it is the
        // optional tooltip.
        pc.addEntry(toggle(eb, "Show tooltip on hover", config.pcTooltips, defaults.pcTooltips,
            "Hovering a Pokemon in the PC shows its IVs, nature, ability and more.") { config = config.copy(pcTooltips = it) })
        pc.addEntry(toggle(eb, "Require Shift for details", config.pcTooltipRequireShift, defaults.pcTooltipRequireShift,
            "Only the name line shows until you hold Shift.") { config = config.copy(pcTooltipRequireShift = it) })
        // Toggles without a tooltip argument get no tooltip, since toggle only sets one when the
        // text is non-null.
        pc.addEntry(toggle(eb, "IVs", config.tooltipIvs, defaults.tooltipIvs) { config = config.copy(tooltipIvs = it) })
        pc.addEntry(toggle(eb, "EVs", config.tooltipEvs, defaults.tooltipEvs) { config = config.copy(tooltipEvs = it) })
        pc.addEntry(toggle(eb, "Nature", config.tooltipNature, defaults.tooltipNature) { config = config.copy(tooltipNature = it) })
        pc.addEntry(toggle(eb, "Ability", config.tooltipAbility, defaults.tooltipAbility) { config = config.copy(tooltipAbility = it) })
        pc.addEntry(toggle(eb, "Held item", config.tooltipHeldItem, defaults.tooltipHeldItem) { config = config.copy(tooltipHeldItem = it) })
        pc.addEntry(toggle(eb, "Original trainer", config.tooltipOriginalTrainer, defaults.tooltipOriginalTrainer) { config = config.copy(tooltipOriginalTrainer = it) })
        pc.addEntry(toggle(eb, "Form", config.tooltipForm, defaults.tooltipForm) { config = config.copy(tooltipForm = it) })
        pc.addEntry(toggle(eb, "Friendship", config.tooltipFriendship, defaults.tooltipFriendship) { config = config.copy(tooltipFriendship = it) })
        pc.addEntry(toggle(eb, "Marks", config.tooltipMarks, defaults.tooltipMarks) { config = config.copy(tooltipMarks = it) })
        pc.addEntry(toggle(eb, "Ride styles", config.tooltipRideStyles, defaults.tooltipRideStyles) { config = config.copy(tooltipRideStyles = it) })

        // The entries here switch PC slot badges on and off and set the thresholds that decide
        // when a badge applies.
        val icons = builder.getOrCreateCategory(class_2561.method_43470("PC Icons"))
        icons.addEntry(toggle(eb, "Show PC slot icons", config.pcIcons, defaults.pcIcons,
            "Small badges down the left edge of each PC slot.") { config = config.copy(pcIcons = it) })
        icons.addEntry(toggle(eb, "Shiny / Radiant / Astral", config.iconShinyTier, defaults.iconShinyTier) { config = config.copy(iconShinyTier = it) })
        icons.addEntry(toggle(eb, "Hidden ability", config.iconHiddenAbility, defaults.iconHiddenAbility) { config = config.copy(iconHiddenAbility = it) })
        icons.addEntry(toggle(eb, "High IVs", config.iconHighIvs, defaults.iconHighIvs) { config = config.copy(iconHighIvs = it) })
        icons.addEntry(toggle(eb, "Extreme size", config.iconExtremeSize, defaults.iconExtremeSize) { config = config.copy(iconExtremeSize = it) })
        icons.addEntry(toggle(eb, "Marked", config.iconMarked, defaults.iconMarked) { config = config.copy(iconMarked = it) })
        icons.addEntry(toggle(eb, "Rideable", config.iconRideable, defaults.iconRideable) { config = config.copy(iconRideable = it) })
        icons.addEntry(toggle(eb, "Shoulder-mountable", config.iconShoulderable, defaults.iconShoulderable) { config = config.copy(iconShoulderable = it) })
        // The slider keeps highIvCount within 1 to 6 inclusive, and its reset target is the value
        // from the fresh defaults instance.
        icons.addEntry(
            eb.startIntSlider(class_2561.method_43470("High IVs: perfect IVs needed"), config.highIvCount, 1, 6)
                .setDefaultValue(defaults.highIvCount).setSaveConsumer { config = config.copy(highIvCount = it) }.build()
        )
        // This field accepts 0 to 1 and the next accepts 1 to 5, so both thresholds can be set to
        // 1.0 at the same time.
        icons.addEntry(
            eb.startFloatField(class_2561.method_43470("Extreme size: at or below"), config.extremeSmallScale)
                .setDefaultValue(defaults.extremeSmallScale).setMin(0f).setMax(1f)
                .setSaveConsumer { config = config.copy(extremeSmallScale = it) }.build()
        )
        icons.addEntry(
            eb.startFloatField(class_2561.method_43470("Extreme size: at or above"), config.extremeLargeScale)
                .setDefaultValue(defaults.extremeLargeScale).setMin(1f).setMax(5f)
                .setSaveConsumer { config = config.copy(extremeLargeScale = it) }.build()
        )

        // The entries here cover bookmarks, quick sort, the extra sort buttons and wallpaper
        // behaviour.
        val tools = builder.getOrCreateCategory(class_2561.method_43470("PC Tools"))
        tools.addEntry(toggle(eb, "Box bookmarks", config.pcBookmarks, defaults.pcBookmarks,
            "Bookmark up to 5 boxes and jump to them from tabs along the top of the PC.") { config = config.copy(pcBookmarks = it) })
        tools.addEntry(toggle(eb, "Quick sort", config.quickSort, defaults.quickSort,
            "Sort the box you are looking at with one key (hold Shift for descending).") { config = config.copy(quickSort = it) })
        // The starting choice is the MODES entry that equals the stored mode ignoring case, so a
        // stored "size" would show and save as that entry's own spelling. If nothing matches,
        // defaults.quickSortMode is shown instead.
        tools.addEntry(
            eb.startSelector(
                class_2561.method_43470("Quick sort mode"),
                PcQuickSort.MODES.toTypedArray(),
                PcQuickSort.MODES.firstOrNull { it.equals(config.quickSortMode, true) } ?: defaults.quickSortMode
            ).setDefaultValue(defaults.quickSortMode)
                .setTooltip(class_2561.method_43470("IVS (total IVs) and SIZE are sorted by the server and need an Eclipse server."))
                .setSaveConsumer { config = config.copy(quickSortMode = it) }.build()
        )
        // Like every toggle, this only changes the local copy, and it is stored when the returned
        // callback runs.
        tools.addEntry(toggle(eb, "Sort by total IVs / size buttons", config.extraSortButtons, defaults.extraSortButtons,
            "Two more sort buttons in the PC's options row (Shift for descending).") { config = config.copy(extraSortButtons = it) })
        // Unparseable stored keys fall back to mouse button 2
        tools.addEntry(
            eb.startKeyCodeField(
                class_2561.method_43470("Quick sort key"),
                runCatching { class_3675.method_15981(config.quickSortKey) }.getOrNull()
                    ?: class_3675.class_307.field_1672.method_1447(GLFW.GLFW_MOUSE_BUTTON_MIDDLE)
            ).setDefaultValue(class_3675.class_307.field_1672.method_1447(GLFW.GLFW_MOUSE_BUTTON_MIDDLE))
                .setAllowMouse(true)
                .setKeySaveConsumer { config = config.copy(quickSortKey = it.method_1441()) }.build()
        )
        tools.addEntry(toggle(eb, "Ctrl-click a wallpaper to apply it to every box", config.wallpaperApplyAll, defaults.wallpaperApplyAll) { config = config.copy(wallpaperApplyAll = it) })
        // The tooltip names the folder under resourcepacks that this option creates, so it has to
        // change if that path changes.
        tools.addEntry(toggle(eb, "Create the custom wallpaper folder", config.customWallpaperFolder, defaults.customWallpaperFolder,
            "Creates resourcepacks/Eclipse Custom PC Wallpapers the first time you open a PC. Put your own PNGs in it and enable the pack.") { config = config.copy(customWallpaperFolder = it) })

        // The lambda reads config when it is called, not when it is built, so it stores every edit made
        // before then.
        return { ChiselConfigs.entry.update { config } }
    }

    /**
     * Shared builder for all boolean entries. save comes last so that callers can pass it as a
     * trailing lambda after the optional tooltip.
     */
    private fun toggle(
        eb: ConfigEntryBuilder,
        name: String,
        value: Boolean,
        default: Boolean,
        tooltip: String? = null,
        save: (Boolean) -> Unit,
    ): BooleanListEntry {
        // The label and the tooltip each go through class_2561.method_43470 as plain strings.
        val builder = eb.startBooleanToggle(class_2561.method_43470(name), value).setDefaultValue(default)
        if (tooltip != null) builder.setTooltip(class_2561.method_43470(tooltip))
        // The save consumer is attached last, just before build, and it runs only when the screen
        // saves; moving the toggle does not call it.
        return builder.setSaveConsumer(save).build()
    }
}
