// Stand-in for Cobblemon's gimmick (mega, tera, z-move, dynamax) toggle in the move menu: only what this mod touches.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.battles.ShowdownMoveset
import net.minecraft.class_2960
import net.minecraft.class_4587

/** Each gimmick has its own subclass in Cobblemon; its `texture` is the gimmick's id. */
open class BattleGimmickButton(private val gimmick: ShowdownMoveset.Gimmick, val x: Float, val y: Float) {
    private val texture: String = gimmick.id

    var toggled = false

    fun isHovered(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 16

    fun render(matrices: class_4587, mouseX: Int, mouseY: Int, delta: Float) {
        val tex = class_2960.method_60655("cobblemon", "textures/gui/battle/gimmick_$texture.png")
        blitk(matrices, tex, x * 2, y * 2, height = 32, width = 36, alpha = 1f, scale = 0.5f)
    }
}
