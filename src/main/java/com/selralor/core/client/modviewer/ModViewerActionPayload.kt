/*
 * Carries a request naming a target player, one of their Pokémon and an action, all as plain
 * strings, on the eclipse_moderation:viewer_action channel. The companion binds that channel to a
 * payload ID, which method_56479 returns, and to a codec that serializes the three fields in a
 * fixed order.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class ModViewerActionPayload(
    val targetPlayerUuid: String,
    val pokemonUuid: String,
    val action: String,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_action")
        @JvmField val ID = class_8710.class_9154<ModViewerActionPayload>(CHANNEL)
        @JvmField val CODEC: class_9139<class_2540, ModViewerActionPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10814(payload.targetPlayerUuid)
                buf.method_10814(payload.pokemonUuid)
                buf.method_10814(payload.action)
            },
            { buf ->
                val targetPlayerUuid = buf.method_19772()
                // Reads must follow the write order above; because all three fields are strings,
                // swapping two would decode without error but assign the values to the wrong
                // fields.
                val pokemonUuid = buf.method_19772()
                val action = buf.method_19772()
                ModViewerActionPayload(targetPlayerUuid, pokemonUuid, action)
            }
        )
    }
}
