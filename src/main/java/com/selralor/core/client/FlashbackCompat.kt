package com.selralor.core.client

import java.lang.reflect.Method

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader

/**
 * Compatibility helper for Flashback integration.
 * Uses reflection to safely check for Flashback without requiring it as a dependency.
 */
@Environment(EnvType.CLIENT)
object FlashbackCompat {
    private val isFlashbackLoaded: Boolean by lazy {
        FabricLoader.getInstance().isModLoaded("flashback")
    }

    /**
     * Looked up at most once. If the class or method is absent, this stays null and isInReplay
     * reports false rather than throwing.
     */
    private val isInReplayMethod: Method? by lazy {
        try {
            Class.forName("com.moulberry.flashback.Flashback").getMethod("isInReplay")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Check if currently in a Flashback replay.
     * Returns false if Flashback is not loaded or the method cannot be called.
     */
    val isInReplay: Boolean
        get() {
            // Checked first, so the reflective lookup is never attempted when the mod is not
            // loaded.
            if (!isFlashbackLoaded) {
                return false
            }

            return try {
                (isInReplayMethod?.invoke(null) as? Boolean) ?: false
            } catch (e: Exception) {
                false
            }
        }
}
