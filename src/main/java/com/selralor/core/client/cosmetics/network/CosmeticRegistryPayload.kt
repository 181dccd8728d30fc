/*
 * Carries the list of cosmetic definitions from server to client. The codec writes a count and
 * then each cosmetic's fields in a fixed order, and the reader has to take them back in exactly
 * that order to stay aligned. Missing optional strings travel as empty strings and turn back into
 * null on read.
 */
package com.selralor.core.client.cosmetics.network

import com.selralor.core.client.cosmetics.data.Cosmetic
import com.selralor.core.client.cosmetics.data.CosmeticModel
import com.selralor.core.client.cosmetics.data.CosmeticOffset
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C payload sending the cosmetic registry to the client.
 */
@Environment(EnvType.CLIENT)
data class CosmeticRegistryPayload(
    val cosmetics: List<Cosmetic>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> =
        CosmeticClientPackets.COSMETIC_REGISTRY_ID

    companion object {
        val CODEC: class_9139<class_2540, CosmeticRegistryPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10804(payload.cosmetics.size)
                payload.cosmetics.forEach { cosmetic ->
                    buf.method_10814(cosmetic.id)
                    buf.method_10814(cosmetic.slot)
                    // A null model writes empty geometry and texture, which the reader turns back
                    // into a null model.
                    buf.method_10814(cosmetic.model?.geometry ?: "")
                    buf.method_10814(cosmetic.model?.texture ?: "")
                    // animationPath is written here, but on read the same string fills both the
                    // model's animation and the animation field.
                    buf.method_10814(cosmetic.animationPath ?: "")
                    buf.method_52941(cosmetic.scale)
                    buf.method_52941(cosmetic.offset.x)
                    buf.method_52941(cosmetic.offset.y)
                    buf.method_52941(cosmetic.offset.z)
                    buf.method_10804(cosmetic.version)
                }
            },
            { buf ->
                val size = buf.method_10816()
                val cosmetics = mutableListOf<Cosmetic>()
                repeat(size) {
                    val id = buf.method_19772()
                    val slot = buf.method_19772()
                    val geometry = buf.method_19772().ifEmpty { null }
                    val texture = buf.method_19772().ifEmpty { null }
                    val animation = buf.method_19772().ifEmpty { null }
                    val scale = buf.readFloat()
                    val offsetX = buf.readFloat()
                    val offsetY = buf.readFloat()
                    val offsetZ = buf.readFloat()
                    val version = buf.method_10816()

                    cosmetics.add(
                        Cosmetic(
                            id = id,
                            displayName = id, // Name not in minimal registry sync
                            slot = slot,
                            model = if (geometry != null && texture != null) {
                                CosmeticModel(geometry, texture, animation)
                            } else null,
                            animation = animation,
                            scale = scale,
                            offset = CosmeticOffset(offsetX, offsetY, offsetZ),
                            version = version
                        )
                    )
                }
                CosmeticRegistryPayload(cosmetics)
            }
        )
    }
}
