/*
 * Carries one battle reveal over the reveal channel: two UUIDs (battleId, pokemonUuid), the pnx
 * string, an integer kind and a valueId string. CODEC turns an instance into buffer bytes and
 * back, and ID ties it to its registered payload type.
 */
package com.selralor.battlehud.net

import java.util.UUID

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class BattleRevealPayload(
    val battleId: UUID,
    val pnx: String,
    val pokemonUuid: UUID,
    val kind: Int,
    val valueId: String
) : class_8710 {
    /**
     * Always returns the shared ID, so every instance reports the reveal type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<BattleRevealPayload> =
            class_8710.class_9154(BattleHudChannels.REVEAL_ID)

        /**
         * Writes and reads the five fields in the same constructor order; changing one side alone
         * would misalign every later field.
         */
        @JvmField
        val CODEC: class_9139<class_2540, BattleRevealPayload> = class_9139.method_56438(
            { value: BattleRevealPayload, buf: class_2540 ->
                buf.method_10797(value.battleId)
                buf.method_10814(value.pnx)
                buf.method_10797(value.pokemonUuid)
                buf.method_53002(value.kind)
                buf.method_10814(value.valueId)
            },
            { buf: class_2540 ->
                BattleRevealPayload(
                    buf.method_10790(),
                    buf.method_19772(),
                    buf.method_10790(),
                    buf.readInt(),
                    buf.method_19772()
                )
            }
        )
    }
}
