// Stand-in for Cobblemon's move menu: its move tiles and gimmick buttons, as this mod and its mixins read them.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

class BattleMoveSelection(battleGUI: BattleGUI, request: SingleActionRequest) : BattleActionSelection(
    battleGUI, request, 20, class_310.method_1551().method_22683().method_4502() - 84, 190, 84,
    class_2561.method_43471("cobblemon.ui.battle.choose_move"),
) {
    /** The acting Pokémon from the player's party, when it is found there. */
    private val pokemon: Pokemon? = request.activePokemon.battlePokemon?.uuid?.let { CobblemonClient.storage.party.findByUUID(it) }

    /** One tile per offered move that the move registry knows, in a two-column grid. */
    val moveTiles: List<MoveTile> = (request.moveSet?.moves ?: emptyList())
        .mapNotNull { move -> Moves.getByName(move.id)?.let { move to it } }
        .mapIndexed { i, (move, template) ->
            MoveTile(this, move, template, x + (i % 2) * (MoveTile.WIDTH + 3), y + (i / 2) * (MoveTile.HEIGHT + 2), pokemon)
        }

    /**
     * Always empty in this stub, unlike Cobblemon, which makes one button for each gimmick the
     * move set offers.
     */
    private val gimmickButtons: List<BattleGimmickButton> = emptyList()

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        moveTiles.forEach { it.render(context, mouseX, mouseY) }
    }

    class MoveTile(
        val moveSelection: BattleMoveSelection,
        val move: InBattleMove,
        val moveTemplate: MoveTemplate,
        val x: Int,
        val y: Int,
        val pokemon: Pokemon?,
    ) {
        val elementalType: ElementalType get() = moveTemplate.elementalType

        fun isHovered(mouseX: Int, mouseY: Int): Boolean =
            mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT

        fun render(context: class_332, mouseX: Int, mouseY: Int) {
            context.method_25294(x, y, x + WIDTH, y + HEIGHT, (0xFF shl 24) or (elementalType.hue and 0xFFFFFF))
            context.method_51439(class_310.method_1551().field_1772, moveTemplate.displayName, x + 4, y + 8, 0xFFFFFF, true)
        }

        companion object {
            const val WIDTH = 92
            const val HEIGHT = 24
        }
    }
}
