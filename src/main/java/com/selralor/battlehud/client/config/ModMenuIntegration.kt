/*
 * Gives the mod menu a factory for the battle HUD config screen, built over whatever parent screen
 * the menu passes in.
 */
package com.selralor.battlehud.client.config

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class ModMenuIntegration : ModMenuApi {

    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> =
        ConfigScreenFactory { parent: class_437? ->
            if (FabricLoader.getInstance().isModLoaded("cloth-config"))
                BattleHudConfigScreen.create(parent)
            else
                parent
        }
}
