package com.selralor.core.client.grapple

import me.shedaniel.clothconfig2.api.ConfigBuilder
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561

/**
 * Contributes the client-side grapple settings to a Cloth Config screen.
 */
@Environment(EnvType.CLIENT)
object GrappleConfigScreen {

    /**
     * Adds a "Dungeons" category and returns the save step -- call it from the
     * screen builder's save callback.
     */
    fun addCategory(builder: ConfigBuilder): () -> Unit {
        val entryBuilder = builder.entryBuilder()
        // A fresh instance supplies the values each toggle's reset button restores.
        val defaults = GrappleClientConfig()
        // Read once when the screen opens, so later changes to the live config don't reach these
        // toggles.
        val initial = GrappleClientConfigs.cfg

        // Seed the editable copies from the live config; the save consumers write
        // to these and the save step commits them.
        var clientSide = initial.clientSideGrapple
        var swapKeys = initial.swapReelKeys
        var showHints = initial.showHints

        // Reuses the category if the builder already has one named "Dungeons".
        val category = builder.getOrCreateCategory(class_2561.method_43470("Dungeons"))
        category.addEntry(
            entryBuilder.startBooleanToggle(
                class_2561.method_43470("Client-side grapple"),
                clientSide
            )
                .setDefaultValue(defaults.clientSideGrapple)
                .setTooltip(
                    class_2561.method_43470("Runs the dungeon grapple on your side: smooth on any connection, steered with W/A/S/D."),
                    class_2561.method_43470("Off: the server drives the swing, as it does for players without this mod.")
                )
                .setSaveConsumer { clientSide = it }
                .build()
        )
        category.addEntry(
            entryBuilder.startBooleanToggle(
                class_2561.method_43470("Grapple: Sneak climbs, Space lets out"),
                swapKeys
            )
                .setDefaultValue(defaults.swapReelKeys)
                .setTooltip(
                    class_2561.method_43470("Off: Space climbs the rope and Sneak lets it out. A quick Space tap at the bottom of a swing always jumps off.")
                )
                .setSaveConsumer { swapKeys = it }
                .build()
        )
        category.addEntry(
            entryBuilder.startBooleanToggle(
                class_2561.method_43470("Grapple: show key hints"),
                showHints
            )
                .setDefaultValue(defaults.showHints)
                .setTooltip(
                    class_2561.method_43470("Shows the grapple keys over the hotbar for your first few swings.")
                )
                .setSaveConsumer { showHints = it }
                .build()
        )

        // Must run after the entries' save consumers have written the locals; run earlier, it
        // would commit the values seeded at open.
        return {
            // Only a change of the client-side grapple setting needs the client to react.
            val clientSideChanged = clientSide != GrappleClientConfigs.cfg.clientSideGrapple
            GrappleClientConfigs.grapple.update { it.copy(clientSideGrapple = clientSide, swapReelKeys = swapKeys, showHints = showHints) }
            if (clientSideChanged) GrappleClient.onSettingChanged()
        }
    }
}
