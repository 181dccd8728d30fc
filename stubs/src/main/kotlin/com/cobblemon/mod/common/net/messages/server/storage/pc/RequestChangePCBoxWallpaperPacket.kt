// Stand-in for Cobblemon's packet asking the server to change a PC box wallpaper: only what this mod builds.
package com.cobblemon.mod.common.net.messages.server.storage.pc

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_2960
import java.util.UUID

class RequestChangePCBoxWallpaperPacket(
    val pcId: UUID,
    val boxNumber: Int,
    val wallpaper: class_2960,
    val altWallpaper: class_2960?,
) : NetworkPacket<RequestChangePCBoxWallpaperPacket>
