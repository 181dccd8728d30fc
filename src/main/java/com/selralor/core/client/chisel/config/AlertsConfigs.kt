package com.selralor.core.client.chisel.config

import com.selralor.battlehud.client.config.LocalConfigManager

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object AlertsConfigs : LocalConfigManager("eclipse-core-client") {
    val entry = register(AlertsConfig::class.java, "pokemon-alerts.json") { AlertsConfig() }

    // Caches the normalized config, keyed on the identity of the raw config instance, so it is
    // only re-derived when the stored config reference changes.
    @Volatile private var lastRaw: AlertsConfig? = null
    @Volatile private var lastNormalized: AlertsConfig = AlertsConfig()

    val cfg: AlertsConfig
        get() {
            val raw = entry.config
            // This compares by reference, not equals. A new instance stored by entry.update
            // triggers one re-normalization, and repeated reads reuse the cached result.
            if (raw !== lastRaw) {
                lastNormalized = raw.normalized()
                lastRaw = raw
            }
            return lastNormalized
        }

    fun update(updater: (AlertsConfig) -> AlertsConfig) {
        // The updater receives the normalized view. Its result is normalized again before storing,
        // so it can't persist out-of-range volume or duplicate filters.
        entry.update { updater(cfg).normalized() }
    }
}
