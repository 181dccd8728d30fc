package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleSide
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.EclipseBattleHudClient
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.core.client.EclipseCoreClient
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Draws the battle HUD augmentations on top of Cobblemon's battle UI.
 * Each surface is gated by its own config toggle; later draws land on top.
 */
@Environment(EnvType.CLIENT)
object BattleInfoOverlay {

    /** At or below this HUD alpha only the hover tooltip is published; nothing else is drawn. */
    const val HIDDEN_ALPHA = 0.01f

    /** Volatiles that are not shown as chips. */
    private val REDUNDANT_VOLATILES = setOf("transform")

    /**
     * The match ignores case, so "Transform" is filtered as well.
     */
    private fun isRedundantVolatile(id: String): Boolean =
        REDUNDANT_VOLATILES.any { it.equals(id, ignoreCase = true) }

    /** Latches the last battle-active state so cache clears fire once on the transition. */
    private var wasInBattle = false

    /**
     * Render-fault isolation: each surface is wrapped individually and faults are logged
     * once per site (then suppressed) so a bad frame can't spam the log or crash the client.
     */
    private val loggedFailures = HashSet<String>()
    private fun logFailureOnce(site: String, t: Throwable) {
        // add() is true only on a site's first failure. The set is never cleared, so each site
        // logs once per client session.
        if (loggedFailures.add(site))
            EclipseBattleHudClient.LOGGER.error("[BattleHud] $site failed (further failures suppressed)", t)
    }

    fun register() {
        // Surfaces without their own runCatching are caught here, and a throw skips every later
        // draw in that frame.
        HudRenderCallback.EVENT.register { ctx, _ ->
            try { render(ctx) } catch (t: Throwable) { logFailureOnce("render", t) }
        }
    }

    /** The side holding the local player; falls back to side2 when the player isn't on side1. */
    fun playerSide(battle: ClientBattle): ClientBattleSide {
        val me = class_310.method_1551().field_1724?.method_5667()
        // Only side1 is matched by actor UUID. A null player UUID or no match on side1 always
        // yields side2.
        if (me != null && battle.side1.actors.any { it.uuid == me }) return battle.side1
        return battle.side2
    }

    private fun render(ctx: class_332) {
        val client = class_310.method_1551()

        // Honor the vanilla F1 (HUD-hidden) toggle.
        if (client.field_1690.field_1842) return

        val cfg = BattleHudClientConfigs.cfg
        val battle = CobblemonClient.battle
        if (battle == null) {
            // Battle ended — clear caches so the next encounter starts clean.
            if (wasInBattle) {
                // Caches are cleared only on the first battle-less frame after a frame that passed
                // the enabled gate.
                wasInBattle = false
                BattleInfoStore.clear()
                RevealedInfoPanel.open = false
                BattleWindowState.clear()
                VolatileHoverTooltip.clear()
            }
            return
        }

        // Global HUD master gate.
        if (!cfg.enabled) { VolatileHoverTooltip.clear(); return }

        val theme = BattleHudClientConfigs.theme()
        wasInBattle = true
        // This must run before drawAugments records any chip hover area for this frame.
        VolatileHoverTooltip.beginFrame()

        // Compact layout is used when a side fields more than one Pokémon.
        val isCompact = battle.battleFormat.battleType.pokemonPerSide > 1

        val hudAlpha = HudAlpha.hud()
        // Log subscription runs regardless of HUD visibility; widget draw is gated below.
        runCatching { BattleLogManager.ensureSubscribed() }
            .onFailure { logFailureOnce("logSubscribe", it) }
        // HUD fully hidden → publish any latched hover tooltip, then stop.
        if (hudAlpha <= HIDDEN_ALPHA) { VolatileHoverTooltip.publish(); return }

        if (cfg.fieldStrip) {
            FieldStripRenderer.render(ctx, client, theme, hudAlpha)
        }

        // Speed compare — suppressed in window mode.
        if (cfg.speedCompare && !TileGeometry.windowMode) {
            runCatching { SpeedCompareRenderer.render(ctx, theme, hudAlpha) }
                .onFailure { logFailureOnce("speedCompare", it) }
        }

        // Tile borders follow the stock tile layout, so they are suppressed in window mode too.
        if (cfg.tileBorder && !TileGeometry.windowMode)
            runCatching { TileBorderRenderer.render(ctx, theme, hudAlpha) }
                .onFailure { logFailureOnce("tileBorder", it) }

        if (cfg.gimmickIcons)
            runCatching { GimmickIconRenderer.render(ctx, theme, hudAlpha) }
                .onFailure { logFailureOnce("gimmickIcons", it) }

        if (EclipseCoreClient.isInRaidBattle)
            runCatching { RaidHudRenderer.renderBanners(ctx, client, hudAlpha) }
                .onFailure { logFailureOnce("raidBanners", it) }

        // No local player UUID → we don't know which side is "mine"; stop here.
        if (client.field_1724?.method_5667() == null) return

        // The foe is whichever side playerSide did not return.
        val mine = playerSide(battle); val foe = if (mine == battle.side1) battle.side2 else battle.side1

        mine.activeClientBattlePokemon.forEachIndexed { i, active ->
            drawAugments(ctx, client, battle, active, isCompact, left = true, rank = i)
        }

        // Foe: mirrored, rank counts down from the last slot.
        val foeList = foe.activeClientBattlePokemon.toList()
        // Foe ranks are mirrored. With two foes, index 0 gets rank 1 and index 1 gets rank 0.
        foeList.forEachIndexed { i, active ->
            drawAugments(ctx, client, battle, active, isCompact,
                left = false, rank = foeList.size - i - 1)
        }

        if (cfg.partyRosters) PartyRosterRenderer.render(ctx, theme, hudAlpha)
        // Pokémon count is suppressed in window mode.
        if (cfg.pokemonCount && !TileGeometry.windowMode) PokemonCountRenderer.render(ctx, theme, hudAlpha)

        // Intel panel before damage popups so floating numbers sit above the panel.
        if (cfg.revealedPanel) RevealedInfoPanel.render(ctx, client, theme, hudAlpha)

        if (cfg.floatingDamage) FloatingDamageRenderer.render(ctx, hudAlpha)
        if (cfg.abilityPopups) AbilityPopupRenderer.render(ctx, theme, hudAlpha)

        // Battle-log widget on top.
        if (cfg.battleLog) BattleLogWidget.render(ctx, theme, hudAlpha)
        VolatileHoverTooltip.publish()
    }

    /** Per-tile augments: shield bar, type icons, stat stages, volatile chips, raid chips. */
    private fun drawAugments(
        ctx: class_332, client: class_310,
        battle: ClientBattle,
        active: ActiveClientBattlePokemon,
        isCompact: Boolean, left: Boolean, rank: Int,
    ) {
        // A slot with no battlePokemon or no tile rect draws nothing.
        val mon = active.battlePokemon ?: return
        val cfg = BattleHudClientConfigs.cfg
        val theme = BattleHudClientConfigs.theme()
        val hudAlpha = HudAlpha.hud()
        val windowMode = TileGeometry.windowMode

        val rect = TileGeometry.rectFor(battle, active) ?: return
        val tileX = active.xDisplacement
        val tileW = rect.w; val tileH = rect.h; val tileY = rect.y
        val isRaid = TileGeometry.isRaidBattle(battle)
        // Local player controls this tile if its UUID matches the battle actor's uuid.
        val isOwnPokemon = client.field_1724?.method_5667() != null && active.actor.uuid == client.field_1724?.method_5667()
        // Raid allies (left side, not the local player's tile) can have their details hidden by config.
        val hideAllyInfo = isRaid && left && !isOwnPokemon && cfg.raidHideAllyDetails

        // Tera-shield bar above the boss tile; in window mode only while the boss frame isn't fresh.
        if (isRaid && !left && RaidEventStore.shieldActive && !(windowMode && CustomBattleTileRenderer.bossFrameFresh())) {
            drawTeraShieldBar(ctx, client.field_1772, tileX.toInt(), tileY, tileW, hudAlpha)
        }

        val statusRowY = tileY + (if (isCompact) 18f else 28f)
        val species = mon.species

        // Type icons; a terastallized mon gets a pink outline and shows only its tera type.
        if (cfg.typeIcons && !windowMode) {
            val iconOutwardOffset = 14f
            // The right-side icon is shifted a further 11 px left, matching the 11 px outline box
            // drawn for tera.
            val iconX = if (left) tileX + 33f + iconOutwardOffset
            else tileX + tileW - 33f - iconOutwardOffset - 11f
            val typeIconY = statusRowY
            val teraId = GimmickStore.teraTypeOf(mon.uuid)
            val tera = teraId?.let { ElementalTypes.get(it) }
            val (primary, secondary) = EffectiveTypes.of(mon)
            if (tera != null) {
                val shine = BattleHudDraw.withAlpha(0xFFEC76B6.toInt(), hudAlpha)
                // The outline is an 11×11 box starting 1 px up-left of the icon, drawn as four 1
                // px edges.
                val boxLeft = iconX.toInt() - 1
                val boxTop = typeIconY.toInt() - 1
                val boxRight = boxLeft + 11
                val boxBottom = boxTop + 11
                ctx.method_25294(boxLeft, boxTop, boxRight, boxTop + 1, shine)
                ctx.method_25294(boxLeft, boxBottom - 1, boxRight, boxBottom, shine)
                ctx.method_25294(boxLeft, boxTop, boxLeft + 1, boxBottom, shine)
                ctx.method_25294(boxRight - 1, boxTop, boxRight, boxBottom, shine)
                TypeIcon(iconX, typeIconY, tera,
                    small = true, opacity = hudAlpha).render(ctx)
            } else {
                TypeIcon(iconX, typeIconY, primary, secondary,
                    small = true, opacity = hudAlpha).render(ctx)
            }
        }

        val tr = client.field_1772

        // Rows stack below the tile.
        var statY = tileY + tileH + 2f

        // In window mode the stat grid is drawn elsewhere, unless the raid boss panel is stale.
        val bossPanelLost = isRaid && !left && !CustomBattleTileRenderer.bossFrameFresh()
        val windowHasStatPanel = windowMode && !bossPanelLost
        if (cfg.statStages && !hideAllyInfo && !windowHasStatPanel) {
            val stats = BattleInfoStore.statStagesFor(active.pnx)
            val panelX = if (left) tileX.toInt() + 2
            else (tileX + tileW - BattleHudDraw.STAT_GRID_W - 2f).toInt()
            BattleHudDraw.statGrid(ctx, tr, panelX, statY.toInt(), stats, theme, hudAlpha)
            // The stack advances 23 px so the volatile row starts below the grid.
            statY += 23f
        }

        if (cfg.volatiles && !hideAllyInfo) {
            val rawVols = BattleInfoStore.volatilesFor(active.pnx)
            // A filtered copy is made only when a redundant volatile is present; otherwise the
            // list is used as is.
            val volatileChips = if (rawVols.any { isRedundantVolatile(it) })
                rawVols.filterNot { isRedundantVolatile(it) } else rawVols
            if (volatileChips.isNotEmpty()) {
                val iconSize = 12
                val iconGap = 1
                // Condensed window variant attaches the chip row to the tile's outer side.
                val onSide = windowMode && TileGeometry.variantFor(battle, left) == TileGeometry.WindowVariant.CONDENSED
                val stripY = if (onSide) tileY + 1 else statY.toInt()
                // The backdrop spans each chip's advance (12+1 for an icon, the text chip's width + 2)
                // plus 4, so three icons give 43 px.
                val backdropW = volatileChips.sumOf { v ->
                    if (v.equals("typechange", ignoreCase = true)) BattleHudDraw.chipWidth(tr, typeChangeChip(mon.uuid).first) + 2
                    else if (VolatileLabels.icon(v) != null) iconSize + iconGap
                    else BattleHudDraw.chipWidth(tr, VolatileLabels.name(v)) + 2
                } + 4
                val backdropX = if (onSide && left) (tileX + tileW + 2).toInt()
                    else if (onSide) (tileX - backdropW - 2).toInt()
                    else if (left) tileX.toInt()
                    else (tileX + tileW - backdropW).toInt()
                BattleHudDraw.beveledRect(ctx, backdropX, stripY - 1, backdropW, iconSize + 2,
                    BattleHudDraw.withAlpha(theme.border, hudAlpha * 0.7f))
                BattleHudDraw.beveledGradient(ctx, backdropX + 1, stripY, backdropW - 2, iconSize,
                    BattleHudDraw.withAlpha(theme.panelTop, hudAlpha * 0.7f),
                    BattleHudDraw.withAlpha(theme.panelBottom, hudAlpha * 0.7f))
                if (left) {
                    // Left tiles → chips run left-to-right.
                    var chipX = if (onSide) (tileX + tileW + 4).toInt() else tileX.toInt() + 2
                    for (v in volatileChips) {
                        if (v.equals("typechange", ignoreCase = true)) {
                            val (txt, col) = typeChangeChip(mon.uuid)
                            val w = BattleHudDraw.chip(ctx, tr, txt, chipX, stripY, col, theme, hudAlpha)
                            // Text chips advance by their width + 2; icon chips advance by
                            // iconSize + iconGap.
                            VolatileHoverTooltip.record(chipX, stripY, w, iconSize, "typechange", txt); chipX += w + 2; continue
                        }
                        val stack = VolatileLabels.icon(v)
                        if (stack != null) {
                            drawScaledItem(ctx, stack, chipX, stripY, iconSize)
                            VolatileHoverTooltip.record(chipX, stripY, iconSize, iconSize, v, VolatileLabels.name(v))
                            chipX += iconSize + iconGap
                        } else {
                            val w = BattleHudDraw.chip(ctx, tr, VolatileLabels.name(v), chipX, stripY, VolatileLabels.color(v), theme, hudAlpha)
                            VolatileHoverTooltip.record(chipX, stripY, w, iconSize, v, VolatileLabels.name(v)); chipX += w + 2
                        }
                    }
                } else {
                    // Foe tiles → chips run right-to-left.
                    var chipX = if (onSide) (tileX - 4f).toInt() else (tileX + tileW - 2f).toInt()
                    for (v in volatileChips) {
                        if (v.equals("typechange", ignoreCase = true)) {
                            val (txt, col) = typeChangeChip(mon.uuid)
                            // The width is needed before drawing, because the chip's left edge is
                            // computed by subtracting it.
                            val w = BattleHudDraw.chipWidth(tr, txt); chipX -= w
                            BattleHudDraw.chip(ctx, tr, txt, chipX, stripY, col, theme, hudAlpha)
                            VolatileHoverTooltip.record(chipX, stripY, w, iconSize, "typechange", txt); chipX -= 2; continue
                        }
                        val stack = VolatileLabels.icon(v)
                        if (stack != null) {
                            chipX -= iconSize; drawScaledItem(ctx, stack, chipX, stripY, iconSize)
                            VolatileHoverTooltip.record(chipX, stripY, iconSize, iconSize, v, VolatileLabels.name(v))
                            chipX -= iconGap
                        } else {
                            val txt = VolatileLabels.name(v); val w = BattleHudDraw.chipWidth(tr, txt); chipX -= w
                            BattleHudDraw.chip(ctx, tr, txt, chipX, stripY, VolatileLabels.color(v), theme, hudAlpha)
                            VolatileHoverTooltip.record(chipX, stripY, w, iconSize, v, VolatileLabels.name(v)); chipX -= 2
                        }
                    }
                }
                // Reserve stacked room only when the row renders inline below the tile.
                if (!onSide) statY += (iconSize + 2).toFloat()
            }
        }

        // Own-tile raid states: tera charge, respawn countdown, cheers.
        if (isRaid && isOwnPokemon && left) {
            val onSide = windowMode && TileGeometry.variantFor(battle, left) == TileGeometry.WindowVariant.CONDENSED
            var raidChipX = if (onSide) (tileX + tileW + 4).toInt() else tileX.toInt() + 2
            // The side-attached raid row sits 14 px below the side-attached volatile row at tileY
            // + 1.
            val raidRowY = if (onSide) tileY + 15 else statY.toInt()
            val teraPct = RaidEventStore.teraChargeFor(mon.uuid)
            // Hide the tera meter once this mon has already terastallized.
            if (teraPct != null && GimmickStore.teraTypeOf(mon.uuid) == null) {
                // A charge of 100 or more reads as ready; anything lower shows the percentage.
                val (txt, col) = if (teraPct >= 100) "✦ TERA READY" to 0xFFEC76B6.toInt()
                              else "✦ Tera $teraPct%" to 0xFF9A86C8.toInt()
                raidChipX += BattleHudDraw.chip(ctx, tr, txt, raidChipX, raidRowY, col, theme, hudAlpha) + 2
            }
            val respawnTurns = RaidEventStore.respawnTurnsFor(mon.uuid)
            // A null or zero count shows no respawn chip.
            if (respawnTurns != null && respawnTurns > 0) {
                // A count of exactly 1 reads "turn"; any other count reads "turns".
                val txt = "☠ Back in $respawnTurns turn${if (respawnTurns == 1) "" else "s"}"
                raidChipX += BattleHudDraw.chip(ctx, tr, txt, raidChipX, raidRowY, 0xFFE06060.toInt(), theme, hudAlpha) + 2
            }
            if (RaidEventStore.attackCheerTurnsLeft > 0) {
                val txt = "⚔ ATK ×1.5 (${RaidEventStore.attackCheerTurnsLeft})"
                raidChipX += BattleHudDraw.chip(ctx, tr, txt, raidChipX, raidRowY, 0xFFE08850.toInt(), theme, hudAlpha) + 2
            }
            if (RaidEventStore.defenseCheerTurnsLeft > 0) {
                val txt = "⛨ DEF ×1.5 (${RaidEventStore.defenseCheerTurnsLeft})"
                // This is the last chip in the row, so the cursor is not advanced.
                BattleHudDraw.chip(ctx, tr, txt, raidChipX, raidRowY, 0xFF6FA8E0.toInt(), theme, hudAlpha)
            }
        }
    }

    // ----- Tera shield bar --------------------------------------------------

    /** Bordered bar 1px above the boss tile; fill drains toward the right edge, % label centered. */
    private fun drawTeraShieldBar(
        ctx: class_332, tr: class_327,
        tileX: Int, tileY: Int, tileW: Int, hudAlpha: Float,
    ) {
        val barH = 8
        // barY is clamped at 0, so a tile near the screen top gets its bar pushed down onto the
        // tile rather than off-screen.
        val barY = (tileY - barH - 1).coerceAtLeast(0)
        val maxHp = RaidEventStore.shieldMaxHp.coerceAtLeast(1)
        // maxHp is floored at 1 so a zero max can't divide by zero, and the clamp keeps
        // out-of-range current HP at 0..1. For example, 30 of 120 gives 0.25, which shows as 25%.
        val frac = (RaidEventStore.shieldCurrentHp.toFloat() / maxHp).coerceIn(0f, 1f)

        // Pulsing border alpha so it reads as a live readout.
        val pulse = 0.6f + 0.4f * kotlin.math.sin(System.currentTimeMillis() / 250.0).toFloat()
        // pulse swings between 0.2 and 1.0 of hudAlpha, with a full cycle of about 1.57 s (2π ×
        // 250 ms).
        val borderColor = BattleHudDraw.withAlpha(0xFF4FD8E8.toInt(), hudAlpha * pulse)
        val bgColor     = BattleHudDraw.withAlpha(0xFF103040.toInt(), hudAlpha * 0.85f)
        val fill = BattleHudDraw.withAlpha(0xFF3FB8D8.toInt(), hudAlpha * 0.95f)

        ctx.method_25294(tileX - 1, barY - 1, tileX + tileW + 1, barY + barH + 1, borderColor)
        ctx.method_25294(tileX, barY, tileX + tileW, barY + barH, bgColor)
        val fillW = (tileW * frac).toInt()
        // The fill is anchored to the right edge, so it shrinks toward the right as shield HP
        // drops. For tileW 100 and frac 0.4, fillW is 40 and the fill spans tileX+60 to tileX+100.
        ctx.method_25294(tileX + tileW - fillW, barY, tileX + tileW, barY + barH, fill)
        val pct = (frac * 100).toInt()
        val label = "\u26ca $pct% — TERA TO BREAK"
        val textW = tr.method_1727(label)
        // Integer centering. A label wider than the tile starts left of tileX.
        val textX = tileX + (tileW - textW) / 2
        val textColor = BattleHudDraw.withAlpha(-1, hudAlpha)
        ctx.method_51433(tr, label, textX, barY, textColor, true)
    }

    /** Label and color for the "Type Change" chip, resolved from GimmickStore. */
    private fun typeChangeChip(uuid: UUID): Pair<String, Int> {
        // A failing lookup counts as no override and yields the generic "Type Change" label.
        val override = runCatching { GimmickStore.typeOverrideOf(uuid) }.getOrNull()
        if (override != null) {
            val (primary, secondary) = override
            // Only the first character is uppercased, so "fire" becomes "Fire". An empty string is
            // returned as is.
            fun cap(s: String) = if (s.isEmpty()) s else s[0].uppercase() + s.substring(1)
            val primaryCap = cap(primary)
            val text = if (secondary != null) "→ $primaryCap/${cap(secondary)}" else "→ $primaryCap"
            val element = runCatching {
                ElementalTypes.get(primary)
            }.getOrNull()
            // The alpha byte is forced opaque and only the low 24 bits of hue are kept. An unknown
            // type name falls back to the default chip color.
            val color = if (element != null) (0xFF000000.toInt() or (element.hue and 0xFFFFFF)) else 0xFFC8B0FF.toInt()
            return text to color
        }
        return "Type Change" to 0xFFC8B0FF.toInt()
    }

    /** Item draw doesn't take a scale param — wrap in a scaled matrix push. */
    private fun drawScaledItem(ctx: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // At 16 the item draws unscaled. Otherwise the scale is size/16, so 12 gives 0.75. The
        // item is drawn at 0,0, so its position comes only from the pushed matrix, and the push
        // and pop must stay paired.
        if (size == 16) { ctx.method_51427(stack, x, y); return }
        val s = size / 16f
        val ms = ctx.method_51448()
        ms.method_22903()
        ms.method_46416(x.toFloat(), y.toFloat(), 0f)
        ms.method_22905(s, s, 1f)
        ctx.method_51427(stack, 0, 0)
        ms.method_22909()
    }

}
