/*
 * Carries a request to sort one PC box: a box number, a sort mode id and a direction flag. CODEC
 * writes them in that order, and the reader reads them back in the same order. The mode id travels
 * as a raw Int, and Mode.fromId maps it to a Mode.
 */
package com.selralor.battlehud.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import kotlin.jvm.JvmField

@Environment(EnvType.CLIENT)
data class PcSortPayload(val boxNumber: Int, val modeId: Int, val descending: Boolean) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    @Environment(EnvType.CLIENT)
    enum class Mode(val id: Int) {
        IVS(0),
        SIZE(1);

        @Environment(EnvType.CLIENT)
        companion object {
            /**
             * Returns null for an id with no matching mode, for example 2.
             */
            fun fromId(id: Int): Mode? = entries.firstOrNull { it.id == id }
        }
    }

    @Environment(EnvType.CLIENT)
    companion object {
        @JvmField
        val ID: class_8710.class_9154<PcSortPayload> = class_8710.class_9154(BattleHudChannels.PC_SORT_ID)

        @JvmField
        val CODEC: class_9139<class_2540, PcSortPayload> =
            class_9139.method_56438<class_2540, PcSortPayload>(
                { payload, buf ->
                    buf.method_10804(payload.boxNumber)
                    // The reader takes this field back with readByte().toInt(), one signed byte,
                    // so its position between the box number and the flag must not move.
                    buf.method_52997(payload.modeId)
                    buf.method_52964(payload.descending)
                },
                { buf ->
                    PcSortPayload(buf.method_10816(), buf.readByte().toInt(), buf.readBoolean())
                }
            )
    }
}
