// Stand-in for Cobblemon's switch-Pokémon menu: only its type is checked by this mod.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import net.minecraft.class_2561

class BattleSwitchPokemonSelection(battleGUI: BattleGUI, request: SingleActionRequest) :
    BattleActionSelection(battleGUI, request, 12, 20, 190, 100, class_2561.method_43471("cobblemon.ui.battle.switch_pokemon"))
