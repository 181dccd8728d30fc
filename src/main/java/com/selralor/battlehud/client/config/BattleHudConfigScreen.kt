/*
 * Builds the client settings screen for the battle HUD with Cloth Config. Chained pages add their
 * own categories, and this screen adds a "Features" category of toggles, a theme selector and an
 * opacity slider. Each entry's save consumer writes into a local variable that its closure
 * captures, and the saving runnable reads those locals to build one new BattleHudClientConfig. On
 * save, the chained pages' save callbacks run before that config is built. Log and roster
 * positions are read from the live config at save time rather than from the snapshot taken when
 * the screen opened.
 */
package com.selralor.battlehud.client.config

import com.selralor.battlehud.client.hud.BattleHudThemes
import com.selralor.core.client.chisel.config.AlertsConfigScreen
import com.selralor.core.client.chisel.config.ChiselConfigScreen
import com.selralor.core.client.grapple.GrappleConfigScreen
import me.shedaniel.clothconfig2.api.ConfigBuilder
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * Cloth-Config screen for the battle HUD client toggles — feature toggles, HUD opacity,
 * the theme selector, and "fade while moving". The config pages from [ChiselConfigScreen],
 * [AlertsConfigScreen] and [GrappleConfigScreen] are added as extra categories on the
 * same screen.
 *
 * The selectable themes come from [BattleHudThemes.ALL]. On save it rewrites
 * [BattleHudClientConfig].
 */
@Environment(EnvType.CLIENT)
object BattleHudConfigScreen {

    fun create(parent: class_437?): class_437 {
        // Snapshot of the config when the screen opens; it supplies only the starting values of
        // the entries below.
        val cfg = BattleHudClientConfigs.cfg

        // The title text is a literal string, not a translation key.
        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43470("Eclipse Core Client"))
        // One entry builder creates every entry added to the Features category.
        @Suppress("UnstableApiUsage")
        val entry = builder.entryBuilder()
        // This category is created before the chained pages add their own categories to the same
        // builder.
        val general = builder.getOrCreateCategory(class_2561.method_43470("Features"))

        // Chain the Chisel, Alerts and Grapple pages in as their own tabs on the same
        // screen. Each returns a callback that is run when the screen is saved.
        val saveChisel    = ChiselConfigScreen.addCategories(builder)
        // Each callback is kept and only invoked inside the saving runnable, so these pages write
        // nothing until the whole screen is saved.
        val saveAlerts    = AlertsConfigScreen.addCategories(builder)
        // Grapple contributes a single category, so it calls addCategory rather than
        // addCategories.
        val saveGrapple   = GrappleConfigScreen.addCategory(builder)

        // Mutable, per-field (final values are only read at save time).
        var enabled = cfg.enabled
        // Every local from here down is captured by a save consumer and later by the saving
        // runnable; none of them is written back until save.
        var fieldStrip = cfg.fieldStrip
        var typeIcons = cfg.typeIcons
        var weaknessStrip = cfg.weaknessStrip
        var statStages = cfg.statStages
        var volatiles = cfg.volatiles
        var revealedPanel = cfg.revealedPanel
        var moveTooltips = cfg.moveTooltips
        var damageEstimate = cfg.damageEstimate
        var speedCompare = cfg.speedCompare
        var weaknessTooltip = cfg.weaknessTooltip
        var abilityPopups = cfg.abilityPopups
        var floatingDamage = cfg.floatingDamage
        var damageTracker = cfg.damageTracker
        var partyRosters = cfg.partyRosters
        var battleInfoWindow = cfg.battleInfoWindow
        var battleWindowThemeTint = cfg.battleWindowThemeTint
        var battleChrome = cfg.battleChrome
        var tileBorder = cfg.tileBorder
        var gimmickIcons = cfg.gimmickIcons
        var battleLog = cfg.battleLog
        var pokemonCount = cfg.pokemonCount
        var instantEscape = cfg.instantEscape
        var raidLogOwnActionsOnly = cfg.raidLogOwnActionsOnly
        var raidHideAllyDetails = cfg.raidHideAllyDetails
        // Stored opacity is a fraction, but the slider works in whole percent. The value is
        // truncated, then clamped to the slider's 20..100 range, so 0.5 opens at 50 and 0.1 opens
        // at 20.
        var opacityPct = (cfg.hudOpacity * 100).toInt().coerceIn(20, 100)
        var fadeHudWhileMoving = cfg.fadeHudWhileMoving
        // If the stored theme's entry is not in ALL, indexOf gives -1 and the index falls back to
        // 0, the first theme. ALL must be non-empty, because themeNames[themeIdx] and
        // themeNames[0] below index into it.
        var themeIdx = BattleHudThemes.ALL.indexOf(BattleHudThemes.byId(cfg.theme)).coerceAtLeast(0)

        // Every boolean toggle on this page resets to true when the user picks "reset to default".
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Enabled (master)"), enabled)
            .setDefaultValue(true).setSaveConsumer { enabled = it }.build())

        // The selector works on display names, so the index is recovered from the chosen name on
        // save.
        val themeNames = BattleHudThemes.ALL.map { it.displayName }
        // If two themes share a display name, indexOf on save matches the first, so the second
        // could never be stored.
        general.addEntry(entry.startSelector(class_2561.method_43470("Theme"), themeNames.toTypedArray(), themeNames[themeIdx])
            .setDefaultValue(themeNames[0])
            .setSaveConsumer { sel -> themeIdx = themeNames.indexOf(sel).coerceAtLeast(0) }
            .build())

        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Field strip"), fieldStrip)
            .setDefaultValue(true).setSaveConsumer { fieldStrip = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Type icons"), typeIcons)
            .setDefaultValue(true).setSaveConsumer { typeIcons = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Weakness strip"), weaknessStrip)
            .setDefaultValue(true).setSaveConsumer { weaknessStrip = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Stat stages"), statStages)
            .setDefaultValue(true).setSaveConsumer { statStages = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Volatile statuses"), volatiles)
            .setDefaultValue(true).setSaveConsumer { volatiles = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Revealed-info panel"), revealedPanel)
            .setDefaultValue(true).setSaveConsumer { revealedPanel = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Move tooltips"), moveTooltips)
            .setDefaultValue(true).setSaveConsumer { moveTooltips = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Damage estimate"), damageEstimate)
            .setDefaultValue(true).setSaveConsumer { damageEstimate = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Speed compare"), speedCompare)
            .setDefaultValue(true).setSaveConsumer { speedCompare = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Weakness tooltip"), weaknessTooltip)
            .setDefaultValue(true).setSaveConsumer { weaknessTooltip = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Ability popups"), abilityPopups)
            .setDefaultValue(true).setSaveConsumer { abilityPopups = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Floating damage numbers"), floatingDamage)
            .setDefaultValue(true).setSaveConsumer { floatingDamage = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Damage tracker (running total)"), damageTracker)
            .setDefaultValue(true).setSaveConsumer { damageTracker = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Party rosters (side strips)"), partyRosters)
            .setDefaultValue(true).setSaveConsumer { partyRosters = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Battle info window (Eclipse tile art)"), battleInfoWindow)
            .setDefaultValue(true).setSaveConsumer { battleInfoWindow = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Use per-theme battle art colorway"), battleWindowThemeTint)
            .setDefaultValue(true).setSaveConsumer { battleWindowThemeTint = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Eclipse battle menu art (Fight/Bag/moves)"), battleChrome)
            .setDefaultValue(true).setSaveConsumer { battleChrome = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Tile border"), tileBorder)
            .setDefaultValue(true).setSaveConsumer { tileBorder = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Tera / Mega / Dynamax icons"), gimmickIcons)
            .setDefaultValue(true).setSaveConsumer { gimmickIcons = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Battle log widget"), battleLog)
            .setDefaultValue(true).setSaveConsumer { battleLog = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Party ball tab / count strip"), pokemonCount)
            .setDefaultValue(true).setSaveConsumer { pokemonCount = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Instant escape from wild battles"), instantEscape)
            .setDefaultValue(true).setSaveConsumer { instantEscape = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Raids: log my actions only"), raidLogOwnActionsOnly)
            .setDefaultValue(true).setSaveConsumer { raidLogOwnActionsOnly = it }.build())
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Raids: hide ally buff details"), raidHideAllyDetails)
            .setDefaultValue(true).setSaveConsumer { raidHideAllyDetails = it }.build())
        // The slider bounds match the clamp on the starting value, so the initial value is always
        // inside the slider's range; reset gives 100, which saves as 1.0.
        general.addEntry(entry.startIntSlider(class_2561.method_43470("HUD opacity (%)"), opacityPct, 20, 100)
            .setDefaultValue(100).setSaveConsumer { opacityPct = it }.build())

        // This is the only Features entry with a tooltip.
        general.addEntry(entry.startBooleanToggle(class_2561.method_43470("Fade HUD while moving in battle"), fadeHudWhileMoving)
            .setDefaultValue(true).setTooltip(class_2561.method_43470(
                "Hides the battle HUD while you walk around mid-battle. Press the restore key " +
                "(default R) to bring it back."))
            .setSaveConsumer { fadeHudWhileMoving = it }.build())

        // The runnable reads the locals after the entries' save consumers have updated them, so
        // unchanged entries keep their snapshot values.
        builder.setSavingRunnable {
            // Save the chained pages first, then this screen's toggles.
            saveChisel()
            // The three chained callbacks run one after another before the battle HUD config is
            // written.
            saveAlerts()
            saveGrapple()
            // Log and roster positions aren't on this screen; carry over the values
            // saved at the moment of saving.
            BattleHudClientConfigs.client.update {
                // A whole new config is built here, so any property not named in this call takes
                // its constructor default on every save. Each new field needs either an entry on
                // this screen or a carried-over value.
                BattleHudClientConfig(
                    enabled = enabled,
                    hudOpacity = opacityPct / 100f,
                    fadeHudWhileMoving = fadeHudWhileMoving,
                    theme = BattleHudThemes.ALL[themeIdx].id,
                    fieldStrip = fieldStrip,
                    typeIcons = typeIcons, weaknessStrip = weaknessStrip, statStages = statStages,
                    volatiles = volatiles, revealedPanel = revealedPanel, moveTooltips = moveTooltips,
                    damageEstimate = damageEstimate, speedCompare = speedCompare,
                    weaknessTooltip = weaknessTooltip, abilityPopups = abilityPopups,
                    floatingDamage = floatingDamage, damageTracker = damageTracker,
                    partyRosters = partyRosters, battleInfoWindow = battleInfoWindow,
                    tileBorder = tileBorder, battleWindowThemeTint = battleWindowThemeTint,
                    battleChrome = battleChrome,
                    gimmickIcons = gimmickIcons, battleLog = battleLog,
                    pokemonCount = pokemonCount, instantEscape = instantEscape,
                    raidLogOwnActionsOnly = raidLogOwnActionsOnly,
                    raidHideAllyDetails = raidHideAllyDetails,
                    logX = BattleHudClientConfigs.cfg.logX,
                    logY = BattleHudClientConfigs.cfg.logY,
                    logW = BattleHudClientConfigs.cfg.logW,
                    logH = BattleHudClientConfigs.cfg.logH,
                    rosterOwnX = BattleHudClientConfigs.cfg.rosterOwnX,
                    rosterOwnY = BattleHudClientConfigs.cfg.rosterOwnY,
                    rosterFoeX = BattleHudClientConfigs.cfg.rosterFoeX,
                    rosterFoeY = BattleHudClientConfigs.cfg.rosterFoeY,
                )
            }
        }
        // This returns the Screen that Cloth Config built; the categories, entries and saving
        // runnable must all be set before this call.
        return builder.build()
    }
}
