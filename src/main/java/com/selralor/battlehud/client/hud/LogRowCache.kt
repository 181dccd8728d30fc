package com.selralor.battlehud.client.hud

import java.util.IdentityHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327

/**
 * Caches the wrapped segments ([BattleLogColorizer.wrapSegments]) per log entry so the text is
 * not wrapped again every frame. It is invalidated when
 * the content ([BattleLogManager.version]), the wrap width
 * (`contentWidth`), the colour epoch ([BattleLogColorizer.epoch]) or the
 * theme's base colours (text or dim) change.
 *
 * Entries that were trimmed or cleared from the log are dropped so that
 * old entries don't leak.
 */
@Environment(EnvType.CLIENT)
class LogRowCache {
    /**
     * Keyed by entry identity, not data equality, so a new entry object with the same text is
     * wrapped again rather than reusing another's rows.
     */
    private var rowsByEntry = IdentityHashMap<BattleLogManager.Entry, List<List<BattleLogColorizer.Segment>>>()
    private var rows: List<LogRow> = emptyList()
    private var version = -1L
    private var width = -1
    private var epoch = -1L
    private var themeText = 0
    private var themeDim = 0

    fun rows(tr: class_327, theme: BattleHudTheme, contentWidth: Int): List<LogRow> {
        // Refreshed before reading epoch so a color change made by the refresh invalidates this
        // call.
        BattleLogColorizer.refresh()
        val currentVersion = BattleLogManager.version
        val currentEpoch = BattleLogColorizer.epoch
        // The cache also stores colours, so any theme change that alters a base
        // colour (text or dim) invalidates the whole cache.
        val sameStyle = contentWidth == width && currentEpoch == epoch &&
            theme.text == themeText && theme.dim == themeDim
        // Returns the same list instance while nothing has changed.
        if (sameStyle && currentVersion == version) return rows

        // Cached wraps embed width and colors, so any style change discards them all; a
        // version-only change reuses them.
        if (!sameStyle) rowsByEntry = IdentityHashMap()

        val all = BattleLogManager.all()
        // Only entries still present are carried over, so entries trimmed from the log drop out of
        // the cache.
        val retained = IdentityHashMap<BattleLogManager.Entry, List<List<BattleLogColorizer.Segment>>>(all.size)
        val out = ArrayList<LogRow>(all.size)
        var lastActionSide: BattleLogManager.ActionSide = BattleLogManager.ActionSide.NEUTRAL
        for (entry in all) {
            // New turn: restart the sequence so the side change can be marked.
            if (entry.kind == BattleLogManager.Kind.TURN) {
                // The first sided entry of each turn always gets a header, even if its side
                // matches the previous turn.
                lastActionSide = BattleLogManager.ActionSide.NEUTRAL
            }
            // When the acting side changes, insert a side separator.
            if (entry.actionSide != BattleLogManager.ActionSide.NEUTRAL &&
                entry.actionSide != lastActionSide
            ) {
                out.add(LogRow(
                    segments = emptyList(),
                    kind = BattleLogManager.Kind.PLAIN,
                    actionSide = entry.actionSide,
                    isFirstOfEntry = true,
                    isSideHeader = true
                ))
                // Neutral entries never update this, so a header appears only when the side
                // actually switches.
                lastActionSide = entry.actionSide
            }

            val wrapped = rowsByEntry[entry] ?: run {
                val baseColor = BattleLogManager.colorFor(entry.kind, theme.text, theme.dim)
                BattleLogColorizer
                    .wrapSegments(tr, BattleLogColorizer.colorize(entry.text, baseColor), contentWidth)
            }
            retained[entry] = wrapped
            wrapped.forEachIndexed { idx, segs ->
                out.add(LogRow(
                    segments = segs,
                    kind = entry.kind,
                    actionSide = entry.actionSide,
                    isFirstOfEntry = idx == 0
                ))
            }
        }

        rowsByEntry = retained
        rows = out
        version = currentVersion
        width = contentWidth
        epoch = currentEpoch
        themeText = theme.text
        themeDim = theme.dim
        return out
    }
}
