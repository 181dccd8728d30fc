/*
 * Maps entities, by their method_5628 int, to a highlight colour masked to 24 bits, so NONE (-1)
 * is never a stored colour.
 */
package com.selralor.core.client.chisel.alert

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1297

@Environment(EnvType.CLIENT)
object EntityHighlights {
    private val colors = Int2IntOpenHashMap().apply { defaultReturnValue(NONE) }
    const val NONE = -1

    fun set(entity: class_1297, rgb: Int) { colors.put(entity.method_5628(), rgb and 0xFFFFFF) }

    fun remove(entity: class_1297) { colors.remove(entity.method_5628()) }

    fun clear() { colors.clear() }

    /**
     * Unknown entities get NONE from the map's default; the emptiness check skips the lookup when
     * nothing is highlighted.
     */
    @JvmStatic
    fun colorOf(entity: class_1297): Int = if (colors.isEmpty()) NONE else colors.get(entity.method_5628())
}
