/*
 * Computes where an option tile sits in a two-column grid that starts 85 pixels above the height
 * read from the client window.
 */
package com.selralor.core.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
internal fun optionTilePosition(rank: Int): Pair<Int, Int> {
    val client = class_310.method_1551()
    val startY = client.method_22683().method_4502() - 85
    // Rank 3 gives column 1 and row 1, so x = 12 + 93 = 105 and y = startY + 29.
    val x = 12 + (rank % 2) * 93
    val y = startY + (rank / 2) * 29
    return x to y
}
