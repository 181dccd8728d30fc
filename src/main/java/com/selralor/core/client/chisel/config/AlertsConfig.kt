package com.selralor.core.client.chisel.config

import java.net.URI
import java.util.Locale

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class AlertsConfig(
    val alertsEnabled: Boolean = true,
    val masterVolume: Int = 100,
    val alertHighlights: Boolean = false,
    val filters: List<AlertFilter> = AlertFilter.defaults(),
    val removedDefaultFilters: List<String> = emptyList(),
    val exclusionZones: List<ExclusionZone> = emptyList(),
    val discordWebhookUrl: String = "",
    // Discord user id to ping on matched alerts.
    val discordUserId: String = "",
    val xaeroWaypointLinks: Boolean = true,
    val recorderActionBar: Boolean = true,
    val recorderDespawnGlow: Boolean = false,
    val checkSpawnDetails: Boolean = true
) {
    /**
     * Sanitise an incoming config so a stale or hand-edited JSON can't break alert matching.
     *
     * Null entries are dropped, filters are normalized and deduplicated by id, default filters
     * the user hasn't removed are appended, master volume is clamped to 0..100, exclusion zones
     * are normalized and the Discord fields are trimmed.
     */
    fun normalized(): AlertsConfig {
        // The fields are typed non-null, but a deserialized JSON file can still leave them null,
        // so every list and string is guarded with an empty fallback before use.
        val removed = (removedDefaultFilters ?: emptyList()).filterNotNull()
        val normalizedFilters = (filters ?: emptyList())
            .filterNotNull()
            .map { it.normalized() }
            .filter { it.id.isNotBlank() }
            .distinctBy { it.id }
        // A default comes back unless its id was removed, and a user filter with the same id
        // replaces it. User filters stay first and the missing defaults are added after them.
        val missingDefaults = AlertFilter.defaults().filter { default ->
            default.id !in removed && normalizedFilters.none { it.id == default.id }
        }
        return copy(
            masterVolume = masterVolume.coerceIn(0, 100),
            filters = normalizedFilters + missingDefaults,
            removedDefaultFilters = removed,
            exclusionZones = (exclusionZones ?: emptyList()).filterNotNull().map { it.normalized() },
            discordWebhookUrl = (discordWebhookUrl ?: "").trim(),
            discordUserId = (discordUserId ?: "").trim()
        )
    }

    companion object {
        private val WEBHOOK_HOSTS = setOf(
            "discord.com",
            "discordapp.com",
            "ptb.discord.com",
            "canary.discord.com"
        )

        // Accepts only https Discord webhook URLs.
        fun isValidWebhookUrl(url: String): Boolean = runCatching {
            val uri = URI(url.trim())
            uri.scheme.equals("https", true) &&
                uri.host?.lowercase(Locale.ROOT) in WEBHOOK_HOSTS &&
                uri.path.startsWith("/api/webhooks/")
        }.getOrDefault(false)
    }
}
