/*
 * Wires the battle HUD client together at startup: it initializes configs, network payloads,
 * overlays and the Chisel PC features, then hooks into screen, tick, resource-reload and
 * disconnect events. Overlays attach only to the Cobblemon summary and PC screens, and each call
 * there is wrapped so a failure is logged instead of thrown. At the end of every client tick,
 * three key bindings are polled next to the fade, popup, damage and log tickers. On disconnect,
 * per-battle state is cleared so nothing carries into the next connection.
 */
package com.selralor.battlehud.client

import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.config.BattleHudConfigScreen
import com.selralor.battlehud.client.hud.AbilityPopupRenderer
import com.selralor.battlehud.client.hud.BattleChromeSkin
import com.selralor.battlehud.client.hud.BattleHudFade
import com.selralor.battlehud.client.hud.BattleInfoOverlay
import com.selralor.battlehud.client.hud.BattleLogManager
import com.selralor.battlehud.client.hud.BattleLogScreen
import com.selralor.battlehud.client.hud.FloatingDamageRenderer
import com.selralor.battlehud.client.hud.PartyTierOverlay
import com.selralor.battlehud.client.hud.PcRadiantOverlay
import com.selralor.battlehud.client.hud.RevealedInfoPanel
import com.selralor.battlehud.client.hud.SummaryTeraOverlay
import com.selralor.battlehud.net.BattleHudPayloads
import com.selralor.core.client.chisel.PokemonAlertsRuntime
import com.selralor.core.client.chisel.config.ChiselConfigs
import com.selralor.core.client.chisel.pc.PcScreenHooks
import com.selralor.core.client.chisel.pc.PcToolsOverlay
import com.selralor.core.client.chisel.pc.PcWallpapers

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_3675

import org.lwjgl.glfw.GLFW
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class EclipseBattleHudClient : ClientModInitializer {
    /**
     * Fabric calls this once as the client entrypoint. Most of the work here only registers
     * listeners, so it runs later inside those callbacks.
     */
    override fun onInitializeClient() {
        LOGGER.info("[EclipseBattleHudClient] Initializing client")
        BattleHudClientConfigs.initializeAll()
        BattleHudPayloads.registerTypes()
        BattleHudClientNet.register()
        BattleInfoOverlay.register()

        // Chisel — PC screen enhancements, wallpapers, alerts
        ChiselConfigs.initializeAll()
        PokemonAlertsRuntime.init()
        PcWallpapers.registerBuiltinPacks()
        PartyTierOverlay.register()

        // If registering the reload listener fails, the failure is only logged and startup
        // continues without chrome-skin reloads.
        runCatching {
            ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(object : SimpleSynchronousResourceReloadListener {
                override fun getFabricId(): class_2960 = class_2960.method_60655("eclipse_battle_hud", "battle_chrome_skin")
                override fun method_14491(manager: class_3300) {
                    BattleChromeSkin.onResourceReload()
                }
            })
        }.onFailure { LOGGER.warn("[BattleHud] could not register chrome reload listener", it) }

        // Summary GUI overlay and PC screen overlays
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen.javaClass.name == "com.cobblemon.mod.common.client.gui.summary.Summary") {
                // Screens are matched by exact class name, so a subclass would not match. The
                // afterRender listener belongs to this screen instance alone, so each newly opened
                // Summary registers its own listener.
                LOGGER.info("[BattleHud] Summary screen opened — registering tera/radiant overlay")
                ScreenEvents.afterRender(screen).register { scr, ctx, _, _, _ ->
                    runCatching { SummaryTeraOverlay.render(scr, ctx) }
                        .onFailure { LOGGER.warn("[BattleHud] Summary overlay error", it) }
                }
            }
            if (screen.javaClass.name == "com.cobblemon.mod.common.client.gui.pc.PCGUI") {
                runCatching { PcScreenHooks.onInit(screen) }
                    .onFailure { LOGGER.warn("[PokemonTools] PC init error", it) }
                // The two overlays have separate runCatching blocks, so an exception in the
                // radiant overlay does not stop the tools overlay from drawing in the same frame.
                ScreenEvents.afterRender(screen).register { scr, ctx, mX, mY, _ ->
                    runCatching { PcRadiantOverlay.render(scr, ctx) }
                        .onFailure { LOGGER.warn("[BattleHud] PC overlay error", it) }
                    runCatching { PcToolsOverlay.render(scr, ctx, mX, mY) }
                        .onFailure {
                            // The flag is shared by every PC screen and is never reset here, so
                            // only the first tools-overlay failure is logged and later ones are
                            // dropped.
                            if (!pcToolsFailureLogged) {
                                pcToolsFailureLogged = true
                                LOGGER.warn("[PokemonTools] PC overlay error (logged once)", it)
                            }
                        }
                }
            }
        }

        // The settings binding uses the eclipse_core_client translation namespace, while the other
        // two use eclipse_battle_hud; all three share one category.
        val openSettingsKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.eclipse_core_client.open_settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_SEMICOLON,
                "key.categories.eclipse_battle_hud"
            )
        )
        val togglePanelKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.eclipse_battle_hud.toggle_panel",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                "key.categories.eclipse_battle_hud"
            )
        )
        val openLogKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.eclipse_battle_hud.open_log",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_L,
                "key.categories.eclipse_battle_hud"
            )
        )

        // Each while loop calls method_1436 until it returns false, so several presses queued
        // within one tick each take effect. The fade ticks before key handling, and the popup,
        // damage and log tickers run after it.
        ClientTickEvents.END_CLIENT_TICK.register {
            BattleHudFade.tick()
            while (togglePanelKey.method_1436()) RevealedInfoPanel.toggle()
            while (openSettingsKey.method_1436()) {
                val mc = class_310.method_1551()
                // Without cloth-config loaded, the press is still consumed but nothing opens.
                if (FabricLoader.getInstance().isModLoaded("cloth-config"))
                    mc.method_1507(BattleHudConfigScreen.create(mc.field_1755))
            }
            while (openLogKey.method_1436()) {
                val mc = class_310.method_1551()
                // The log key toggles: if field_1755 already holds a BattleLogScreen, null is
                // passed to method_1507 instead of a new screen.
                if (mc.field_1755 !is BattleLogScreen) mc.method_1507(BattleLogScreen())
                else mc.method_1507(null)
            }
            AbilityPopupRenderer.tick()
            FloatingDamageRenderer.tick()
            BattleLogManager.tick()
            // Keep the battle chrome skin up to date; failures are ignored.
            runCatching { BattleChromeSkin.ensure() }
        }

        // On disconnect, a new connection starts with an empty info store and log, the panel
        // closed and the fade reset.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            BattleInfoStore.clear()
            BattleLogManager.clear()
            RevealedInfoPanel.open = false
            BattleHudFade.reset()
        }

        LOGGER.info("[EclipseBattleHudClient] Client initialized")
    }

    companion object {
        @JvmField
        val LOGGER: Logger = LoggerFactory.getLogger("eclipse-battle-hud-client")

        /**
         * Set to true after the first PcToolsOverlay failure is logged; because it lives in the
         * companion object, one flag covers all PC screens.
         */
        @Volatile private var pcToolsFailureLogged = false
    }
}
