/*
 * Carries a cheer choice from the client as a custom payload made of the battle's UUID and a cheer
 * type string. ID binds it to EclipseCoreClient.CHEER_CHOICE_ID, and CODEC turns it into buffer
 * bytes and back.
 */
package com.selralor.core.client

import java.util.UUID

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class RaidCheerChoicePayload(
    val battleId: UUID,
    val cheerType: String // "ATTACK", "DEFENSE", "HEAL"
) : class_8710 {
    
    /**
     * Returns the shared companion ID, so every instance reports the same payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
    
    companion object {
        /**
         * Exposed as static fields so Java code can read ID and CODEC without the companion.
         */
        @JvmField
        val ID: class_8710.class_9154<RaidCheerChoicePayload> = class_8710.class_9154(EclipseCoreClient.CHEER_CHOICE_ID)
        
        @JvmField
        val CODEC: class_9139<class_2540, RaidCheerChoicePayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10797(payload.battleId)
                // The decoder below reads the UUID first and then the string, so both sides must
                // keep this order or the fields will not line up.
                buf.method_10814(payload.cheerType)
            },
            { buf ->
                RaidCheerChoicePayload(
                    buf.method_10790(),
                    buf.method_19772()
                )
            }
        )
    }
}
