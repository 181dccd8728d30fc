/*
 * Draws each active Pokemon's battle info window, plus the party tab, in one of three layouts:
 * full, condensed or raid boss. Each window slides into place and shows a portrait, HP bar,
 * typing, status pill, speed comparison and an optional stat-stage panel. draw is the entry point:
 * it gets the active's ordinal and window geometry from TileGeometry, advances the active's slide
 * animation, draws the party tab for the first window, then hands off to drawFull, drawCondensed
 * or drawRaidBoss, which share the small helpers for HP, text, icons, pills and pips. Each tint
 * change is followed by a reset to opaque white, and each matrix push by a pop, so later drawing
 * is not left faded or shifted. BattleWindowState receives each window's arrow hitbox, and
 * lastBossFrameMs records the last raid-boss frame for bossFrameFresh.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.gui.drawPosablePortrait
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.pokemon.Gender
import com.selralor.battlehud.api.RosterEntry
import com.selralor.battlehud.api.StatStage
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.EclipseBattleHudClient
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.hud.BattleHudDraw.mix
import com.selralor.battlehud.client.hud.BattleHudDraw.withAlpha

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Renders the three themed battle-info window skins in the battle-HUD tile stack. */
@Environment(EnvType.CLIENT)
object CustomBattleTileRenderer {

    private const val TEX_ROOT = "textures/gui/battle_info"
    /**
     * Builds a texture id under the blue subfolder, e.g. tex("party") gives
     * textures/gui/battle_info/blue/party.png in the eclipse_battle_hud namespace.
     */
    private fun tex(name: String) =
        class_2960.method_60655("eclipse_battle_hud", "$TEX_ROOT/blue/$name.png")
    /**
     * Same root without the subfolder. It is used for the role strip and the stat pips, which are
     * drawn without BattleInfoSkin.themed.
     */
    private fun sharedTex(name: String) =
        class_2960.method_60655("eclipse_battle_hud", "$TEX_ROOT/$name.png")

    /**
     * Window sheets come in pairs, and the _FLIP texture is chosen whenever the window is
     * reversed, which is the right-hand side since isReversed is !left.
     */
    private val TEX_BASE = tex("info_base")
    private val TEX_BASE_FLIP = tex("info_base_flip")
    private val TEX_EXTENDED = tex("info_extended")
    private val TEX_EXTENDED_FLIP = tex("info_extended_flip")
    /**
     * Condensed sheets are CONDENSED_SHEET_H tall, and drawCondensed samples only their top
     * windowH rows at 1:1.
     */
    private val TEX_CONDENSED = tex("info_condensed_sheet")
    private val TEX_CONDENSED_FLIP = tex("info_condensed_sheet_flip")
    private val TEX_CONDENSED_EXTENDED = tex("info_condensed_extended_sheet")
    private val TEX_CONDENSED_EXTENDED_FLIP = tex("info_condensed_extended_sheet_flip")
    /** Height of the condensed texture sheets. */
    private const val CONDENSED_SHEET_H = 72

    /**
     * Four raid-boss sheets cover shield up or down crossed with collapsed or extended. All are
     * sampled against a RAID_BOSS_CANVAS_H tall canvas.
     */
    private val TEX_RAID_BOSS = tex("raid_boss")
    private val TEX_RAID_BOSS_SHIELD = tex("raid_boss_shield")
    private val TEX_RAID_BOSS_EXTENDED = tex("raid_boss_extended")
    private val TEX_RAID_BOSS_SHIELD_EXTENDED = tex("raid_boss_shield_extended")
    private const val RAID_BOSS_CANVAS_H = 78

    private val TEX_PARTY = tex("party")
    private val TEX_PARTY_FLIP = tex("party_flip")
    /** Width of the party tab sheets and of their end cap. */
    private const val PARTY_STRIP_W = 70
    /**
     * The last PARTY_CAP_W columns of the party sheet, or the first ones of the flipped sheet,
     * form the end cap that drawPartyTab joins onto a body cut to width.
     */
    private const val PARTY_CAP_W = 3

    /**
     * drawBall picks among these in priority order: unseen, fainted, active, statused, idle.
     */
    private val TEX_BALL_IDLE = tex("ball_idle")
    private val TEX_BALL_FAINT = tex("ball_faint")
    private val TEX_BALL_STATUS = tex("ball_status")
    private val TEX_BALL_ACTIVE = tex("ball_active")

    /**
     * Up arrows show while the window is expanded and down arrows while it is collapsed. The hover
     * variant replaces the idle one when the scaled mouse is over the recorded hitbox.
     */
    private val TEX_ARROW_UP_IDLE = tex("arrow_up_idle")
    private val TEX_ARROW_UP_HOVER = tex("arrow_up_hover")
    private val TEX_ARROW_DOWN_IDLE = tex("arrow_down_idle")
    private val TEX_ARROW_DOWN_HOVER = tex("arrow_down_hover")

    private val TEX_ROLE = sharedTex("role")
    private val TEX_ROLE_FLIP = sharedTex("role_flip")

    /**
     * Boost and drop pips, each 3 by 3 px. drawStatRow draws up to six per stat.
     */
    private val TEX_STAT_BOOST = sharedTex("stat_boost")
    private val TEX_STAT_DROP = sharedTex("stat_drop")

    /**
     * Full-window offsets from the window's top-left corner. On reversed windows each _FLIP value
     * replaces its partner so the layout lines up with the mirrored sheet.
     */
    private const val NAME_X = 44
    private const val NAME_X_FLIP = 4
    private const val NAME_Y = 10
    private const val LEVEL_END_X = 136
    private const val LEVEL_END_X_FLIP = 96
    private const val HP_TRACK_X = 40
    private const val HP_TRACK_X_FLIP = 3
    private const val HP_TRACK_Y = 22
    /**
     * Track width shared by all three layouts. drawHpFill, drawCenteredHpText's callers and
     * drawSpeedInTrack all read it, so changing it moves every layout's bar and text.
     */
    private const val HP_TRACK_W = 97
    private const val HP_TRACK_H = 4
    private const val PORTRAIT_X = 4
    private const val PORTRAIT_X_FLIP = 106
    private const val PORTRAIT_Y = 9
    private const val PORTRAIT_W = 30
    private const val PORTRAIT_H = 26
    private const val ROLE_X = 10
    private const val ROLE_X_FLIP = 111
    private const val ROLE_Y = 1
    private const val TYPE_ICON_X = 47
    private const val TYPE_ICON_X_FLIP = 77
    private const val TYPE_ICON_Y = 30
    /**
     * Step from the primary to the secondary type icon. typeIconsWidth adds 7 to it for a
     * dual-typed block 16 px wide.
     */
    private const val TYPE_ICON_PITCH = 9
    // Type icons are drawn at 3/4 scale.
    private const val TYPE_ICON_SCALE = 0.75f
    private const val STATUS_PILL_X = 64
    private const val STATUS_PILL_X_FLIP = 54
    private const val STATUS_PILL_Y = 30
    private const val PLATE_TEXT_X = 99
    private const val PLATE_TEXT_X_FLIP = 8
    private const val PLATE_TEXT_Y = 33
    /**
     * The arrow art is 3 by 2 px at ARROW_X, ARROW_Y. The hitbox below is larger and spans x 34 to
     * 45 and y 27 to 40 around the art at 37 and 32.
     */
    private const val ARROW_X = 37
    private const val ARROW_X_FLIP = 100
    private const val ARROW_Y = 32
    private const val ARROW_HIT_X = 34
    private const val ARROW_HIT_X_FLIP = 95
    private const val ARROW_HIT_Y = 27
    private const val ARROW_HIT_W = 11
    private const val ARROW_HIT_H = 13

    // Stat panel: pitch between stat columns and between pips in a column.
    private const val STAT_COL_PITCH = 24
    private const val STAT_SLOT_PITCH = 4 // 3 px pip + 1 px gap
    /**
     * Reversed full windows move the whole stat panel 26 px left.
     */
    private const val STAT_PANEL_FLIP_SHIFT = -26
    // Each stat shows up to three pips on its top line and three more on its
    // bottom line.
    private const val ROW1_TOP_X = 45
    private const val ROW1_BOT_X = 43
    private const val ROW1_TOP_Y = 43
    private const val ROW1_BOT_Y = 46
    private const val ROW2_TOP_X = 40
    private const val ROW2_BOT_X = 38
    private const val ROW2_TOP_Y = 52
    private const val ROW2_BOT_Y = 55

    // Condensed window layout.
    private const val C_NAME_X = 28
    private const val C_NAME_X_FLIP = 3
    private const val C_NAME_Y = 6
    private const val C_LEVEL_END_X = 120
    private const val C_LEVEL_END_X_FLIP = 97
    private const val C_HP_TRACK_X = 29
    private const val C_HP_TRACK_X_FLIP = 2
    private const val C_HP_TRACK_Y = 17
    private const val C_PORTRAIT_X = 3
    private const val C_PORTRAIT_X_FLIP = 107
    private const val C_PORTRAIT_Y = 7
    private const val C_PORTRAIT_W = 18
    private const val C_PORTRAIT_H = 15
    private const val C_STATUS_PILL_Y = 14
    private const val C_ARROW_X = 26
    private const val C_ARROW_X_FLIP = 99
    private const val C_ARROW_Y = 25
    private const val C_ARROW_HIT_X = 21
    private const val C_ARROW_HIT_X_FLIP = 95
    private const val C_ARROW_HIT_Y = 21
    private const val C_ARROW_HIT_W = 12
    private const val C_ARROW_HIT_H = 7
    // Condensed stat rows; the _FLIP set is used with labels on the right.
    private const val C_ROW1_TOP_X = 36
    private const val C_ROW1_BOT_X = 34
    private const val C_ROW1_TOP_Y = 27
    private const val C_ROW1_BOT_Y = 30
    private const val C_ROW2_TOP_X = 31
    private const val C_ROW2_BOT_X = 29
    private const val C_ROW2_TOP_Y = 34
    private const val C_ROW2_BOT_Y = 37
    /**
     * In the flipped set the bottom line starts 2 px right of the top line. In the unflipped set
     * it starts 2 px left.
     */
    private const val C_ROW1_TOP_X_FLIP = 9
    private const val C_ROW1_BOT_X_FLIP = 11
    private const val C_ROW2_TOP_X_FLIP = 14
    private const val C_ROW2_BOT_X_FLIP = 16

    // Raid-boss window layout.
    private const val RB_NAME_X = 8
    private const val RB_NAME_Y = 12
    private const val RB_LEVEL_END_X = 97
    private const val RB_HP_TRACK_X = 3
    private const val RB_HP_TRACK_Y = 26
    private const val RB_PORTRAIT_X = 108
    private const val RB_PORTRAIT_Y = 13
    private const val RB_PORTRAIT_W = 28
    private const val RB_PORTRAIT_H = 26
    /**
     * Centre of the half-scale RAID BOSS header. drawRaidBoss subtracts a quarter of the text's
     * full width, which is half its drawn width.
     */
    private const val RB_HEADER_CENTER_X = 120
    private const val RB_HEADER_Y = 3
    private const val RB_TYPE_ICON_END_X = 135
    private const val RB_TYPE_ICON_Y = 48
    private const val RB_STATUS_PILL_Y = 31
    /** Z lift for status pills that sit over the portrait. */
    private const val PORTRAIT_OVERLAY_Z = 300.0f

    // Shield bar and its labels on the shielded raid-boss window.
    private const val RB_SHIELD_TRACK_X = 6
    private const val RB_SHIELD_TRACK_Y = 42
    private const val RB_SHIELD_TRACK_W = 91
    private const val RB_SHIELD_TRACK_H = 2
    private const val RB_SHIELD_LABEL_Y = 35
    /**
     * Shield fill colour as a signed ARGB int, passed through withAlpha with the HUD alpha like
     * the other colours here.
     */
    private const val RB_SHIELD_FILL = -12601128
    // Speed comparison on the unshielded raid-boss window.
    private const val RB_SPE_X = 55
    private const val RB_SPE_Y = 38
    /**
     * Width budget for the raid-boss speed unit. There the value may reach RB_SPE_VALUE_SCALE
     * instead of the plate default PLATE_VALUE_SCALE.
     */
    private const val RB_SPE_ROOM = 40.0f
    private const val RB_SPE_VALUE_SCALE = 0.5f
    /**
     * The raid-boss hitbox starts 4 px left of the arrow art, shares its top and is 12 by 5 px.
     */
    private const val RB_ARROW_X = 102
    private const val RB_ARROW_Y = 51
    private const val RB_ARROW_HIT_X = 98
    private const val RB_ARROW_HIT_Y = 51
    private const val RB_ARROW_HIT_W = 12
    private const val RB_ARROW_HIT_H = 5
    // Raid-boss stat rows; they move down 11 px while the shield is up.
    private const val RB_ROW1_TOP_X = 20
    private const val RB_ROW1_BOT_X = 18
    private const val RB_ROW1_TOP_Y = 46
    private const val RB_ROW1_BOT_Y = 49
    private const val RB_ROW2_TOP_X = 15
    private const val RB_ROW2_BOT_X = 13
    private const val RB_ROW2_TOP_Y = 55
    private const val RB_ROW2_BOT_Y = 58
    /** Horizontal shift of the raid-boss stat rows while the shield is up. */
    private const val RB_SH_SHIFT_X = 1

    /**
     * Stat ids for the two panel rows, four columns each. Each id must be a key of both label
     * maps, because drawStatRow reads them with getValue, which throws on a missing key.
     */
    private val ROW1_STATS = listOf("atk", "def", "spe", "accuracy")
    private val ROW2_STATS = listOf("spa", "spd", "crit", "evasion")

    /** Label colours for the stat panel. */
    private val STAT_PANEL_LABEL_COLORS = mapOf(
        "atk" to -308919,
        "def" to -14189057,
        "spe" to -15417277,
        "accuracy" to -1680129,
        "spa" to -16720129,
        "spd" to -37455,
        "crit" to -12749,
        "evasion" to -5552641
    )
    private val STAT_PANEL_LABELS = mapOf(
        "atk" to "Atk.",
        "def" to "Def.",
        "spe" to "Spe.",
        "accuracy" to "Acc.",
        "spa" to "SpA.",
        "spd" to "SpD.",
        "crit" to "Cri.",
        "evasion" to "Eva."
    )

    /**
     * drawHpFill picks by ratio: above 0.5 green, above 0.2 yellow, otherwise red. A ratio of
     * exactly 0.5 is yellow.
     */
    private const val HP_GREEN = -16719042
    private const val HP_YELLOW = -1587110
    private const val HP_RED = -1809307

    /**
     * Colour of the SPE. label, also used when no speed value is available.
     */
    private const val SPE_LABEL_GREEN = -15417277

    /** Name and level render at 3/4 of the font, HP value text at half. */
    private const val NAME_TEXT_SCALE = 0.75f
    private const val HP_TEXT_SCALE = 0.5f

    /**
     * Set on the first portrait failure and never reset in this object, so at most one failure is
     * logged while the object lives.
     */
    private val loggedPortraitFailure = AtomicBoolean(false)

    /**
     * Written by drawRaidBoss and read by bossFrameFresh. It is volatile so a read on another
     * thread sees the latest write, and starting at 0 keeps bossFrameFresh false until the first
     * raid-boss frame.
     */
    @Volatile
    private var lastBossFrameMs = 0L

    /**
     * Width reserved for the speed plate's label and value on the full window. Reversed plates
     * right-align inside it.
     */
    private const val PLATE_TEXT_MAX_W = 33.0f
    /**
     * Largest scale the speed value is drawn at by default. drawSpeedUnit shrinks it further when
     * room is short.
     */
    private const val PLATE_VALUE_SCALE = 0.42f

    /** True while a raid-boss window was drawn within the last second. */
    @JvmStatic
    fun bossFrameFresh(): Boolean = System.currentTimeMillis() - lastBossFrameMs < 1000

    /**
     * True only when the master enable and the battle info window option are both on.
     */
    @JvmStatic
    fun shouldTakeover(): Boolean = BattleHudClientConfigs.cfg.enabled && BattleHudClientConfigs.cfg.battleInfoWindow

    /**
     * Draws one active Pokemon's info window, sliding it in with the active's
     * animation and choosing the full, condensed or raid-boss layout.
     */
    @JvmStatic
    fun draw(context: class_332, tickDelta: Float, active: ActiveClientBattlePokemon, left: Boolean, rank: Int, isCompact: Boolean) {
        val client = class_310.method_1551()
        val battle = CobblemonClient.battle ?: return
        val cfg = BattleHudClientConfigs.cfg
        val theme = BattleHudClientConfigs.theme()
        val alpha = HudAlpha.hud()
        val isReversed = !left
        val ordered = TileGeometry.orderedActives(battle, left)
        // Matched by identity. An active not in the ordered list clears its arrow box, so no stale
        // hitbox stays clickable.
        val ordinal = ordered.indexOfFirst { it === active }
        if (ordinal < 0) { clearArrowBox(active); return }
        val variant = TileGeometry.variantFor(battle, left)
        val windowW = TileGeometry.windowWidth(variant)
        // Variant, width and y all come from TileGeometry for this side and ordinal.
        val yi = TileGeometry.windowY(battle, ordered, ordinal, left)

        val slotCount = battle.battleFormat.battleType.slotsPerActor
        // Resting x from the slot count and rank: with three slots per actor, rank 0 sits at
        // HORIZONTAL_INSET plus two spacings and rank 2 at the inset itself.
        var x = (TileGeometry.HORIZONTAL_INSET + (slotCount - rank - 1) * TileGeometry.HORIZONTAL_SPACING).toFloat()
        if (!left) {
            // Right-side windows mirror that offset from the right edge: width minus x minus the
            // window width.
            x = client.method_22683().method_4486() - x - windowW
        }
        // invisibleX is the hidden position: one pixel past the left edge for the left side,
        // exactly at the screen width for the right. Both it and the resting x must be set before
        // animate, which leaves the position to draw in xDisplacement.
        active.invisibleX = if (left) (-windowW - 1).toFloat() else client.method_22683().method_4486().toFloat()
        active.xDisplacement = x
        active.animate(tickDelta)
        x = active.xDisplacement
        val xi = x.toInt()
        // The fade check runs after animate, so the slide keeps advancing while the HUD is
        // invisible. Hidden windows also clear their arrow box.
        if (alpha <= 0.01f) { clearArrowBox(active); return }

        // The party tab rides with the first slot.
        if (ordinal == 0 && cfg.pokemonCount && variant != TileGeometry.WindowVariant.RAID_BOSS) {
            // Raid-boss sides get no tab. The tab is drawn before the battlePokemon check below,
            // so it still shows when the first active has no Pokemon.
            drawPartyTab(context, xi, yi, left, windowW, alpha)
        }

        // A missing Pokemon ends this tile's frame and clears its arrow box.
        val battlePokemon = active.battlePokemon ?: run { clearArrowBox(active); return }
        // The raid-boss path gets the battle for its height lookup and takes no left or theme
        // argument.
        when (variant) {
            TileGeometry.WindowVariant.RAID_BOSS ->
                drawRaidBoss(context, tickDelta, battle, active, battlePokemon, x, xi, yi, alpha, client)
            TileGeometry.WindowVariant.CONDENSED ->
                drawCondensed(context, tickDelta, active, battlePokemon, left, x, xi, yi, isReversed, theme, alpha, client)
            TileGeometry.WindowVariant.FULL ->
                drawFull(context, tickDelta, active, battlePokemon, left, x, xi, yi, isReversed, theme, alpha, client)
        }
    }

    /** The full-size window, optionally extended with the stat panel. */
    private fun drawFull(
        context: class_332, tickDelta: Float, active: ActiveClientBattlePokemon,
        battlePokemon: ClientBattlePokemon, left: Boolean, x: Float, xi: Int, yi: Int,
        isReversed: Boolean, theme: BattleHudTheme, alpha: Float, client: class_310,
    ) {
        // expandedFor says whether the stat panel is open; that choice picks both the height and
        // the sheet.
        val expanded = TileGeometry.expandedFor(active, left)
        val windowH = if (expanded) TileGeometry.WINDOW_H_EXTENDED else TileGeometry.WINDOW_H

        val windowTex = when {
            expanded && isReversed -> TEX_EXTENDED_FLIP
            expanded -> TEX_EXTENDED
            isReversed -> TEX_BASE_FLIP
            else -> TEX_BASE
        }
        // Drawn 140 px wide at windowH, with the texture size equal to the drawn size, so the
        // sheet shows unscaled.
        shaderAlpha(context, alpha) {
            context.method_25293(
                BattleInfoSkin.themed(windowTex),
                xi, yi, 140, windowH, 0f, 0f, 140, windowH, 140, windowH,
            )
        }

        // The role strip is tinted with the active's hue.
        with(active.hue) {
            // Unpacks the hue's 0xRRGGBB bytes into 0..1 channels, e.g. 0xFF8800 gives 1.0, 0.533
            // and 0.0, with alpha clamped to 0..1.
            context.method_51422(((this shr 16) and 0xFF) / 255f, ((this shr 8) and 0xFF) / 255f, (this and 0xFF) / 255f, alpha.coerceIn(0f, 1f))
        }
        val roleTex = if (isReversed) TEX_ROLE_FLIP else TEX_ROLE
        val roleX = xi + if (isReversed) ROLE_X_FLIP else ROLE_X
        context.method_25293(roleTex, roleX, yi + ROLE_Y, 19, 3, 0f, 0f, 19, 3, 19, 3)
        // The tint goes back to opaque white straight away, or the portrait and everything after
        // it would be drawn tinted.
        context.method_51422(1f, 1f, 1f, 1f)

        // The portrait uses the float x rather than xi, so it follows the slide below whole pixels
        // while the sheet moves in whole pixels.
        val holeX = x + if (isReversed) PORTRAIT_X_FLIP else PORTRAIT_X
        drawPortraitIn(context, battlePokemon, holeX, yi + PORTRAIT_Y, PORTRAIT_W, PORTRAIT_H, 18f, 5.0, isReversed, tickDelta, alpha)

        val tr = client.field_1772

        // Name line: bold name + gender symbol + bold "Lv. N", 3/4 scale.
        val nameX = (xi + if (isReversed) NAME_X_FLIP else NAME_X).toFloat()
        // One pixel below NAME_Y. The gender symbol and level share this y.
        val nameY = (yi + NAME_Y + 1).toFloat()
        val nameColor = withAlpha(0xFFFFFFFF.toInt(), alpha)
        val boldName = class_2561.method_43470(battlePokemon.displayName.string).method_27692(class_124.field_1067)
        // drawScaledText returns the drawn width, which places the gender symbol 2 px after the
        // name.
        val nameW = drawScaledText(context, tr, boldName, nameX, nameY, nameColor, NAME_TEXT_SCALE)
        if (battlePokemon.gender != Gender.GENDERLESS) {
            val male = battlePokemon.gender == Gender.MALE
            drawScaledText(
                context, tr, if (male) "♂" else "♀", nameX + nameW + 2f, nameY,
                withAlpha(if (male) -13448193 else -240556, alpha), NAME_TEXT_SCALE,
            )
        }
        // Level is right-anchored.
        val boldLevel = class_2561.method_43470("Lv. ${battlePokemon.level}").method_27692(class_124.field_1067)
        val levelEndX = (xi + if (isReversed) LEVEL_END_X_FLIP else LEVEL_END_X).toFloat()
        // Start x is the end anchor minus the scaled width: a level text 40 px wide at 0.75 starts
        // 30 px before LEVEL_END_X.
        drawScaledText(context, tr, boldLevel, levelEndX - tr.method_27525(boldLevel) * NAME_TEXT_SCALE, nameY, nameColor, NAME_TEXT_SCALE)

        val trackX = xi + if (isReversed) HP_TRACK_X_FLIP else HP_TRACK_X
        val trackY = yi + HP_TRACK_Y
        // The fill is drawn before the HP text so the text sits on top of it.
        drawHpFill(context, battlePokemon, trackX, trackY, isReversed, alpha)
        // HP value centred over the track.
        drawCenteredHpText(context, tr, battlePokemon, (trackX + HP_TRACK_W / 2).toFloat(), trackY.toFloat(), alpha)

        // Effective typing under the name, at 3/4 scale.
        val iconX = xi + if (isReversed) TYPE_ICON_X_FLIP else TYPE_ICON_X
        drawTypeIconsAt(context, battlePokemon, iconX, yi + TYPE_ICON_Y, alpha)

        // Pill, speed plate, stat panel and arrow come after the sheet and portrait, so they layer
        // over both.
        drawStatusPill(context, tr, battlePokemon, xi, yi, isReversed, alpha)
        drawSpeedPlate(context, tr, active, left, xi, yi, isReversed, theme, alpha)
        if (expanded) drawStatPanel(context, tr, active, xi, yi, isReversed, alpha)

        // BattleWindowState hit-tests the box recorded here, so the arrow and hitbox offsets must
        // move together if the sheet changes.
        drawArrow(context, active, left, alpha, client,
            xi + if (isReversed) ARROW_X_FLIP else ARROW_X, yi + ARROW_Y,
            xi + if (isReversed) ARROW_HIT_X_FLIP else ARROW_HIT_X, yi + ARROW_HIT_Y,
            ARROW_HIT_W, ARROW_HIT_H, expanded,
        )
    }

    /**
     * The condensed window: name, gender, type icons and level on one line,
     * HP value and speed comparison inside the HP track.
     */
    private fun drawCondensed(
        context: class_332, tickDelta: Float, active: ActiveClientBattlePokemon,
        battlePokemon: ClientBattlePokemon, left: Boolean, x: Float, xi: Int, yi: Int,
        isReversed: Boolean, theme: BattleHudTheme, alpha: Float, client: class_310,
    ) {
        // Same sheet choice as drawFull, with the condensed heights.
        val expanded = TileGeometry.expandedFor(active, left)
        val windowH = if (expanded) TileGeometry.CONDENSED_H_EXTENDED else TileGeometry.CONDENSED_H
        val windowTex = when {
            expanded && isReversed -> TEX_CONDENSED_EXTENDED_FLIP
            expanded -> TEX_CONDENSED_EXTENDED
            isReversed -> TEX_CONDENSED_FLIP
            else -> TEX_CONDENSED
        }
        shaderAlpha(context, alpha) {
            // The texture height is CONDENSED_SHEET_H while only windowH rows are drawn, so a
            // collapsed window shows the top of the sheet at 1:1.
            context.method_25293(
                BattleInfoSkin.themed(windowTex),
                xi, yi, 128, windowH, 0f, 0f,
                128, windowH, 128, CONDENSED_SHEET_H,
            )
        }

        val holeX = x + if (isReversed) C_PORTRAIT_X_FLIP else C_PORTRAIT_X
        val holeY = yi + C_PORTRAIT_Y
        // Smaller portrait scale and lift than the full window's 18 and 5.
        drawPortraitIn(context, battlePokemon, holeX, holeY, C_PORTRAIT_W, C_PORTRAIT_H, 10f, 3.0, isReversed, tickDelta, alpha)

        val tr = client.field_1772
        val nameColor = withAlpha(0xFFFFFFFF.toInt(), alpha)
        val nameX = (xi + if (isReversed) C_NAME_X_FLIP else C_NAME_X).toFloat()
        val nameY = (yi + C_NAME_Y).toFloat()

        // Level is right-anchored; the name shrinks to fit the room left of it,
        // leaving space for the gender symbol and the type icons.
        val boldLevel = class_2561.method_43470("Lv. ${battlePokemon.level}").method_27692(class_124.field_1067)
        // Measured first so the name can be fitted into the room left of the level.
        val levelW = tr.method_27525(boldLevel) * NAME_TEXT_SCALE
        val levelEndX = (xi + if (isReversed) C_LEVEL_END_X_FLIP else C_LEVEL_END_X).toFloat()
        val levelStartX = levelEndX - levelW
        drawScaledText(context, tr, boldLevel, levelStartX, nameY, nameColor, NAME_TEXT_SCALE)
        val iconsW = typeIconsWidth(battlePokemon)
        val boldName = class_2561.method_43470(battlePokemon.displayName.string).method_27692(class_124.field_1067)
        val gendered = battlePokemon.gender != Gender.GENDERLESS
        val gW = if (gendered) tr.method_1727("♂") * NAME_TEXT_SCALE + 2f else 0f
        // Room for the name runs from its start to the level, minus the gender symbol with its 2
        // px gap, the type icon block and a 6 px margin.
        val nameRoom = levelStartX - nameX - gW - iconsW - 6f
        // The scale only shrinks: a name 80 px wide with 40 px of room is drawn at 0.5, while a
        // short name stays at 0.75.
        val nScale = minOf(NAME_TEXT_SCALE, nameRoom / tr.method_27525(boldName))
        // cursor tracks the right end of what has been drawn on this line.
        var cursor = nameX + drawScaledText(context, tr, boldName, nameX, nameY, nameColor, nScale)
        if (gendered) {
            val male = battlePokemon.gender == Gender.MALE
            // The symbol is drawn 2 px past the name, and the cursor advances by that gap plus the
            // symbol's width.
            cursor += 2f + drawScaledText(
                context, tr, if (male) "♂" else "♀", cursor + 2f, nameY,
                withAlpha(if (male) -13448193 else -240556, alpha), NAME_TEXT_SCALE,
            )
        }
        // Type icons follow 3 px after the cursor, on the name line rather than below it.
        drawTypeIconsAt(context, battlePokemon, cursor.toInt() + 3, yi + C_NAME_Y, alpha)

        // HP value at the fill's start, speed comparison at the other end.
        val trackX = xi + if (isReversed) C_HP_TRACK_X_FLIP else C_HP_TRACK_X
        val trackY = yi + C_HP_TRACK_Y
        drawHpFill(context, battlePokemon, trackX, trackY, isReversed, alpha)
        val hpText = hpText(battlePokemon)
        val hpTW = tr.method_1727(hpText) * HP_TEXT_SCALE
        // Reversed windows right-align the HP text 2 px inside the track end.
        // Others start 2 px in, leaving the far end for the speed unit.
        val hpTextX = if (isReversed) (trackX + HP_TRACK_W - 2f) - hpTW else (trackX + 2).toFloat()
        drawScaledText(context, tr, hpText, hpTextX, trackY.toFloat(), withAlpha(0xFFFFFFFF.toInt(), alpha), HP_TEXT_SCALE)
        // The speed unit fills the end of the track opposite the HP text.
        drawSpeedInTrack(context, tr, active, left, trackX, trackY, isReversed, theme, alpha)

        val status = statusName(battlePokemon)
        if (status != null) {
            // Labels are upper-cased for display. statusColor lowercases again, so case never
            // changes the colour.
            val label = status.uppercase()
            // The pill sits inside the portrait, against its inner edge.
            val pillX = if (isReversed) xi + C_PORTRAIT_X_FLIP + C_PORTRAIT_W - 1 - miniStatusPillWidth(tr, label)
                        else xi + C_PORTRAIT_X + 1
            // On reversed windows pillX puts the pill's right edge 1 px inside the portrait's
            // right edge, using the same width miniStatusPillWidth reports. Otherwise the pill
            // starts 1 px inside the portrait's left edge.
            drawMiniStatusPill(context, tr, label, pillX, yi + C_STATUS_PILL_Y, statusColor(status), alpha, PORTRAIT_OVERLAY_Z)
        }
        if (expanded) drawCondensedStatPanel(context, tr, active, xi, yi, isReversed, alpha)
        // The condensed arrow hitbox is 12 by 7 px.
        drawArrow(
            context, active, left, alpha, client,
            xi + if (isReversed) C_ARROW_X_FLIP else C_ARROW_X, yi + C_ARROW_Y,
            xi + if (isReversed) C_ARROW_HIT_X_FLIP else C_ARROW_HIT_X, yi + C_ARROW_HIT_Y,
            C_ARROW_HIT_W, C_ARROW_HIT_H, expanded,
        )
    }

    /**
     * Raid-boss window: the shield bar and "TERA TO BREAK" label while the
     * shield is up, the speed comparison otherwise.
     */
    private fun drawRaidBoss(
        context: class_332, tickDelta: Float, battle: ClientBattle,
        active: ActiveClientBattlePokemon, battlePokemon: ClientBattlePokemon,
        x: Float, xi: Int, yi: Int, alpha: Float, client: class_310,
    ) {
        // Shield state comes from RaidEventStore, not from the battle Pokemon, and picks both the
        // sheet and the middle content.
        val shielded = RaidEventStore.shieldActive
        // left is false throughout this window, matching the reversed flags passed to the portrait
        // and HP fill below.
        val expanded = TileGeometry.expandedFor(active, false)
        // The height comes from TileGeometry.windowHeight rather than the WINDOW_H constants used
        // by the other layouts.
        val windowH = TileGeometry.windowHeight(battle, active, false)
        val windowTex = when {
            shielded && expanded -> TEX_RAID_BOSS_SHIELD_EXTENDED
            shielded -> TEX_RAID_BOSS_SHIELD
            expanded -> TEX_RAID_BOSS_EXTENDED
            else -> TEX_RAID_BOSS
        }
        shaderAlpha(context, alpha) {
            context.method_25293(
                BattleInfoSkin.themed(windowTex),
                xi, yi, 140, windowH, 0f, 0f,
                140, windowH, 140, RAID_BOSS_CANVAS_H,
            )
        }

        val holeX = x + RB_PORTRAIT_X
        val holeY = yi + RB_PORTRAIT_Y
        drawPortraitIn(context, battlePokemon, holeX, holeY, RB_PORTRAIT_W, RB_PORTRAIT_H, 18f, 5.0, true, tickDelta, alpha)

        val tr = client.field_1772
        val nameColor = withAlpha(0xFFFFFFFF.toInt(), alpha)

        // Level right-anchored, name scaled into the room left of it;
        // "RAID BOSS" header centred over the portrait.
        val boldLevel = class_2561.method_43470("Lv. ${battlePokemon.level}").method_27692(class_124.field_1067)
        val levelW = tr.method_27525(boldLevel) * NAME_TEXT_SCALE
        val levelStartX = xi + RB_LEVEL_END_X - levelW
        drawScaledText(context, tr, boldLevel, levelStartX, (yi + RB_NAME_Y + 1).toFloat(), nameColor, NAME_TEXT_SCALE)
        val boldName = class_2561.method_43470(battlePokemon.displayName.string).method_27692(class_124.field_1067)
        // Room is the gap from the name's start to the level's start less 4 px. As in
        // drawCondensed, nScale never exceeds 0.75.
        val nameRoom = levelStartX - (xi + RB_NAME_X) - 4f
        val nScale = minOf(NAME_TEXT_SCALE, nameRoom / tr.method_27525(boldName))
        drawScaledText(context, tr, boldName, (xi + RB_NAME_X).toFloat(), (yi + RB_NAME_Y + 1).toFloat(), nameColor, nScale)
        drawSmallText(
            context, tr, "RAID BOSS",
            xi + RB_HEADER_CENTER_X - tr.method_1727("RAID BOSS") * 0.25f, (yi + RB_HEADER_Y).toFloat(),
            withAlpha(-6559489, alpha),
        )

        val trackX = xi + RB_HP_TRACK_X
        val trackY = yi + RB_HP_TRACK_Y
        // The fill always grows from the right, as on reversed windows.
        drawHpFill(context, battlePokemon, trackX, trackY, true, alpha)
        // HP_TRACK_W / 2 = 48, the HP track's midpoint.
        drawCenteredHpText(context, tr, battlePokemon, (trackX + HP_TRACK_W / 2).toFloat(), trackY.toFloat(), alpha)
        // Icons are right-anchored so their block ends at RB_TYPE_ICON_END_X; e.g. a dual-typed
        // block 16 px wide starts at xi + 119.
        drawTypeIconsAt(context, battlePokemon, xi + RB_TYPE_ICON_END_X - typeIconsWidth(battlePokemon), yi + RB_TYPE_ICON_Y, alpha)
        val status = statusName(battlePokemon)
        if (status != null) {
            val label = status.uppercase()
            val pillX = xi + RB_PORTRAIT_X + RB_PORTRAIT_W - 1 - miniStatusPillWidth(tr, label)
            drawMiniStatusPill(context, tr, label, pillX, yi + RB_STATUS_PILL_Y, statusColor(status), alpha, PORTRAIT_OVERLAY_Z)
        }
        if (shielded) {
            // The max is clamped to at least 1 so a zero max does not divide by zero. The fraction
            // is clamped to 0..1 so a current value above max cannot overdraw.
            val maxHp = RaidEventStore.shieldMaxHp.coerceAtLeast(1)
            val frac = (RaidEventStore.shieldCurrentHp.toFloat() / maxHp).coerceIn(0f, 1f)
            // e.g. 30 of 120 gives 0.25 and fillW 22 (0.25 × 91 = 22.75, truncated). The fill runs
            // from slotX + 69 to slotX + 91 and the label reads 25%.
            val fillW = (frac * RB_SHIELD_TRACK_W).toInt()
            val slotX = xi + RB_SHIELD_TRACK_X
            val slotY = yi + RB_SHIELD_TRACK_Y
            // The shield fill drains towards the right end of its track.
            context.method_25294(slotX + RB_SHIELD_TRACK_W - fillW, slotY, slotX + RB_SHIELD_TRACK_W, slotY + RB_SHIELD_TRACK_H,
                withAlpha(RB_SHIELD_FILL, alpha))
            val labelColor = withAlpha(0xFFFFFFFF.toInt(), alpha)
            drawSmallText(context, tr, "TERA TO BREAK", (xi + 7).toFloat(), (yi + RB_SHIELD_LABEL_Y).toFloat(), labelColor)
            val pct = "${(frac * 100).toInt()}%"
            // Percentage right-anchored near the track's right end.
            drawSmallText(context, tr, pct, xi + 96 - tr.method_1727(pct) * 0.5f, (yi + RB_SHIELD_LABEL_Y).toFloat(), labelColor)
        } else {
            // The theme is read here because drawRaidBoss is not passed one. left is false to
            // match the rest of this window.
            val plate = SpeedCompareRenderer.plateValue(active, false, BattleHudClientConfigs.theme())
            if (plate != null) {
                val (value, valueColor) = plate
                drawSpeedUnit(
                    context, tr, value, valueColor,
                    (xi + RB_SPE_X).toFloat(), (yi + RB_SPE_Y).toFloat(),
                    RB_SPE_ROOM, false, alpha, RB_SPE_VALUE_SCALE,
                )
            }
        }
        if (expanded) drawRaidBossStatPanel(context, tr, active, xi, yi, shielded, alpha)

        drawArrow(context, active, false, alpha, client,
            xi + RB_ARROW_X, yi + RB_ARROW_Y, xi + RB_ARROW_HIT_X, yi + RB_ARROW_HIT_Y,
            RB_ARROW_HIT_W, RB_ARROW_HIT_H, expanded,
        )
        // Set only when the whole window finishes. If an earlier step throws, bossFrameFresh
        // lapses after one second.
        lastBossFrameMs = System.currentTimeMillis()
    }

    /** Stat-stage rows on the extended raid-boss window. */
    private fun drawRaidBossStatPanel(
        context: class_332, tr: class_327, active: ActiveClientBattlePokemon,
        xi: Int, yi: Int, shielded: Boolean, alpha: Float,
    ) {
        // getPNX may throw, and then no panel is drawn.
        val pnx = runCatching { active.getPNX() }.getOrNull() ?: return
        val stages = BattleInfoStore.statStagesFor(pnx)
        // The shielded sheet places the rows lower and one pixel to the right.
        val dx = if (shielded) RB_SH_SHIFT_X else 0
        val dy = if (shielded) 11 else 0
        // Labels sit left of the pips on both rows, as on the full window.
        drawStatRow(context, tr, stages, ROW1_STATS, xi + RB_ROW1_TOP_X + dx, xi + RB_ROW1_BOT_X + dx, yi + RB_ROW1_TOP_Y + dy, yi + RB_ROW1_BOT_Y + dy, alpha, labelsRight = false)
        drawStatRow(context, tr, stages, ROW2_STATS, xi + RB_ROW2_TOP_X + dx, xi + RB_ROW2_BOT_X + dx, yi + RB_ROW2_TOP_Y + dy, yi + RB_ROW2_BOT_Y + dy, alpha, labelsRight = false)
    }

    /**
     * Draws the Pokemon's portrait scissored to the window's portrait hole,
     * lifted by [yLift] above the hole's top.
     */
    private fun drawPortraitIn(
        context: class_332, battlePokemon: ClientBattlePokemon,
        holeX: Float, holeY: Int, holeW: Int, holeH: Int,
        posableScale: Float, yLift: Double, reversed: Boolean, tickDelta: Float, alpha: Float,
    ) {
        val matrixStack = context.method_51448()
        // Clips drawing to the hole, truncating the float x. The portrait can be larger than the
        // hole and is cut to it.
        context.method_44379(holeX.toInt(), holeY, (holeX + holeW).toInt(), holeY + holeH)
        matrixStack.method_22903()
        try {
            // Puts the origin at the hole's horizontal centre and yLift above its top; e.g. hole x
            // 4 and width 30 give a centre of 19.
            matrixStack.method_22904(holeX + holeW / 2.0, holeY - yLift, 0.0)
            drawPosablePortrait(
                battlePokemon.species.resourceIdentifier, matrixStack, posableScale,
                battlePokemon.species.getForm(battlePokemon.state.currentAspects).baseScale,
                reversed, battlePokemon.state, tickDelta,
                0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, 1.0f, 1.0f, 1.0f, alpha,
            )
        } catch (t: Throwable) {
            // Log only the first failure, not every frame.
            if (loggedPortraitFailure.compareAndSet(false, true)) {
                EclipseBattleHudClient.LOGGER.error("[BattleHud] tile portrait render failed (further failures suppressed)", t)
            }
        } finally {
            // Pops the matrix before the clip ends, in reverse order of setup. Both run in
            // finally, so a failed portrait leaves neither behind for later draws.
            matrixStack.method_22909()
            context.method_44380()
        }
    }

    /**
     * Flat HP divides by max, with a max of 0 giving 0. Otherwise hpValue is already a fraction.
     * e.g. 30/120 gives 0.25. Either result is clamped to 0..1.
     */
    private fun hpRatio(battlePokemon: ClientBattlePokemon): Float =
        (if (battlePokemon.isHpFlat) {
            if (battlePokemon.maxHp > 0f) battlePokemon.hpValue / battlePokemon.maxHp else 0f
        } else {
            battlePokemon.hpValue
        }).coerceIn(0f, 1f)

    /** "current/max" when flat HP is known, a percentage otherwise. */
    private fun hpText(battlePokemon: ClientBattlePokemon) =
        if (battlePokemon.isHpFlat) {
            "${battlePokemon.hpValue.toInt()}/${battlePokemon.maxHp.toInt()}"
        } else {
            "${(battlePokemon.hpValue * 100).toInt()}%"
        }

    /** HP fill coloured by ratio; reversed windows fill from the right. */
    private fun drawHpFill(context: class_332, battlePokemon: ClientBattlePokemon, trackX: Int, trackY: Int, reversed: Boolean, alpha: Float) {
        val ratio = hpRatio(battlePokemon)
        // e.g. ratio 0.25 gives barW 24 (24.25, truncated) in yellow. A reversed bar starts at
        // trackX + 73, so it ends at the track's right edge.
        val barW = (ratio * HP_TRACK_W).toInt()
        val barX = if (reversed) trackX + HP_TRACK_W - barW else trackX
        val hpColor = when {
            ratio > 0.5f -> HP_GREEN
            ratio > 0.2f -> HP_YELLOW
            else -> HP_RED
        }
        context.method_25294(barX, trackY, barX + barW, trackY + HP_TRACK_H, withAlpha(hpColor, alpha))
    }

    /** Half-scale HP value centred on [centerX]. */
    private fun drawCenteredHpText(
        context: class_332, tr: class_327, battlePokemon: ClientBattlePokemon,
        centerX: Float, trackY: Float, alpha: Float,
    ) {
        // Centred by subtracting half the half-scale width from centerX.
        val hpText = hpText(battlePokemon)
        val w = tr.method_1727(hpText) * HP_TEXT_SCALE
        drawScaledText(context, tr, hpText, centerX - w / 2f, trackY, withAlpha(0xFFFFFFFF.toInt(), alpha), HP_TEXT_SCALE)
    }

    private fun drawTypeIconsAt(context: class_332, battlePokemon: ClientBattlePokemon, iconX: Int, iconY: Int, alpha: Float) {
        // Tera type is looked up by the Pokemon's uuid in GimmickStore. A name ElementalTypes does
        // not resolve counts as no Tera.
        val tera = GimmickStore.teraTypeOf(battlePokemon.uuid)?.let(ElementalTypes::get)
        val (primary, secondary) = EffectiveTypes.of(battlePokemon)
        if (tera != null) {
            // A known Tera type replaces the typing, outlined in pink.
            with(withAlpha(-1280330, alpha)) {
                // Four 1 px strips frame the square from iconX - 1 to iconX + 8, leaving a 7 by 7
                // interior for the icon.
                context.method_25294(iconX - 1, iconY - 1, iconX + 8, iconY, this)
                context.method_25294(iconX - 1, iconY + 7, iconX + 8, iconY + 8, this)
                context.method_25294(iconX - 1, iconY - 1, iconX, iconY + 8, this)
                context.method_25294(iconX + 7, iconY - 1, iconX + 8, iconY + 8, this)
            }
            drawScaledTypeIcon(context, tera, iconX, iconY, alpha)
        } else {
            drawScaledTypeIcon(context, primary, iconX, iconY, alpha)
            if (secondary != null) {
                // The secondary type sits TYPE_ICON_PITCH to the right; a single-typed Pokemon
                // shows only the primary.
                drawScaledTypeIcon(context, secondary, iconX + TYPE_ICON_PITCH, iconY, alpha)
            }
        }
    }

    /** TypeIcon.render at [TYPE_ICON_SCALE], anchored at (x, y). */
    private fun drawScaledTypeIcon(context: class_332, type: ElementalType, x: Int, y: Int, alpha: Float) {
        val ms = context.method_51448()
        ms.method_22903()
        // The icon renders at its own origin. Translating before scaling puts its top-left at (x,
        // y) at 3/4 size, and the pop restores the stack.
        ms.method_46416(x.toFloat(), y.toFloat(), 0f)
        ms.method_22905(TYPE_ICON_SCALE, TYPE_ICON_SCALE, 1f)
        TypeIcon(0, 0, type, null, false, true, renderOpacity = alpha).render(context)
        ms.method_22909()
    }

    /** Showdown name of the current status, or null when absent or unreadable. */
    private fun statusName(battlePokemon: ClientBattlePokemon): String? {
        // Both reads are guarded, and a blank name also counts as no status.
        val status = runCatching { battlePokemon.status }.getOrNull() ?: return null
        return runCatching { status.showdownName }.getOrDefault("").ifBlank { null }
    }

    private fun drawStatusPill(context: class_332, tr: class_327, battlePokemon: ClientBattlePokemon, xi: Int, yi: Int, reversed: Boolean, alpha: Float) {
        val status = statusName(battlePokemon) ?: return
        // Full-window pills sit at a fixed offset below the name and draw without any z lift.
        val pillX = xi + if (reversed) STATUS_PILL_X_FLIP else STATUS_PILL_X
        drawMiniStatusPill(context, tr, status.uppercase(), pillX, yi + STATUS_PILL_Y, statusColor(status), alpha)
    }

    /**
     * Half-scale label width, truncated, plus 5: 3 px of left padding where the text starts and 2
     * px after it. e.g. a label 18 px wide gives a pill 14 px wide.
     */
    private fun miniStatusPillWidth(tr: class_327, label: String) =
        (tr.method_1727(label) * 0.5f).toInt() + 5

    /** Drawn width of drawTypeIconsAt's icon block, for right alignment. */
    private fun typeIconsWidth(battlePokemon: ClientBattlePokemon): Int =
        if (GimmickStore.teraTypeOf(battlePokemon.uuid)?.let(ElementalTypes::get) != null) 9
        else {
            // Must follow drawTypeIconsAt's choice: 9 for the framed Tera icon, TYPE_ICON_PITCH
            // plus 7 for two icons, 7 for one. If the icon layout there changes, these widths must
            // change too.
            val (_, secondary) = EffectiveTypes.of(battlePokemon)
            if (secondary != null) 16 else 7
        }

    /** A 7 px status pill; a non-zero [zLift] raises it above the portrait. */
    private fun drawMiniStatusPill(
        context: class_332, tr: class_327, label: String, x: Int, y: Int,
        baseColor: Int, alpha: Float, zLift: Float = 0f,
    ) {
        val w = miniStatusPillWidth(tr, label)
        val h = 7
        val nearBlack = -15066830
        // Outline, gradient top and gradient bottom are all mixes of the status colour with
        // near-black or white, so each status gets its own shades.
        val outline = mix(baseColor, nearBlack, 0.45f)
        val top = mix(baseColor, 0xFFFFFFFF.toInt(), 0.14f)
        val bottom = mix(baseColor, nearBlack, 0.22f)
        // Lifts only when asked. The finally pops under the same condition, so pushes and pops
        // stay paired even if drawing throws.
        if (zLift != 0f) {
            context.method_51448().method_22903()
            context.method_51448().method_46416(0f, 0f, zLift)
        }
        try {
            context.method_25294(x, y, x + w, y + h, withAlpha(outline, alpha))
            // The gradient is inset 1 px inside the outline rectangle, which leaves the outline as
            // a 1 px border.
            context.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(top, alpha), withAlpha(bottom, alpha))
            drawSmallText(context, tr, label, x + 3f, y + 2f, withAlpha(0xFFFFFFFF.toInt(), alpha))
        } finally {
            if (zLift != 0f) context.method_51448().method_22909()
        }
    }

    private fun drawSpeedPlate(context: class_332, tr: class_327, active: ActiveClientBattlePokemon, left: Boolean, xi: Int, yi: Int, reversed: Boolean, theme: BattleHudTheme, alpha: Float) {
        val textX = (xi + if (reversed) PLATE_TEXT_X_FLIP else PLATE_TEXT_X).toFloat()
        val textY = (yi + PLATE_TEXT_Y).toFloat()
        val plate = SpeedCompareRenderer.plateValue(active, left, theme)
        // With no comparison value only the label is drawn. Reversed plates right-align it inside
        // the PLATE_TEXT_MAX_W box.
        if (plate == null) {
            val labelOnlyX = if (reversed) textX + PLATE_TEXT_MAX_W - tr.method_1727("SPE.") * 0.5f else textX
            drawSmallText(context, tr, "SPE.", labelOnlyX, textY, withAlpha(SPE_LABEL_GREEN, alpha))
            return
        }
        val (value, valueColor) = plate
        // Reversed plates anchor at their right edge, textX + PLATE_TEXT_MAX_W.
        drawSpeedUnit(context, tr, value, valueColor, if (reversed) textX + PLATE_TEXT_MAX_W else textX, textY, PLATE_TEXT_MAX_W, reversed, alpha)
    }

    /** Condensed-mode speed comparison, drawn at the end of the HP track
     *  opposite the HP value. */
    private fun drawSpeedInTrack(
        context: class_332, tr: class_327, active: ActiveClientBattlePokemon, left: Boolean,
        trackX: Int, trackY: Int, reversed: Boolean, theme: BattleHudTheme, alpha: Float,
    ) {
        // Nothing is drawn without a comparison value or a Pokemon.
        val (value, valueColor) = SpeedCompareRenderer.plateValue(active, left, theme) ?: return
        val battlePokemon = active.battlePokemon ?: return
        val hpTextW = tr.method_1727(hpText(battlePokemon)) * HP_TEXT_SCALE
        // Room is the track less 2 px of padding at each end, the HP text and a 6 px gap; e.g. HP
        // text 14 px wide leaves 97 − 4 − 14 − 6 = 73.
        val room = HP_TRACK_W - 4f - hpTextW - 6f
        // Non-reversed windows right-anchor 2 px inside the track's right end. Reversed ones start
        // 2 px in from the left, opposite the HP text.
        drawSpeedUnit(
            context, tr, value, valueColor,
            if (reversed) (trackX + 2).toFloat() else trackX + HP_TRACK_W - 2f,
            trackY.toFloat(), room, !reversed, alpha,
        )
    }

    /**
     * "SPE." label plus value as one unit; the value shrinks to fit [room]
     * (up to [maxValueScale]) and is shifted down as it gets smaller.
     */
    private fun drawSpeedUnit(
        context: class_332, tr: class_327, value: String, color: Int,
        anchorX: Float, textY: Float, room: Float, rightAnchored: Boolean, alpha: Float,
        maxValueScale: Float = PLATE_VALUE_SCALE,
    ) {
        // The label is half-scale. The value gets the room left after the label and a 2 px gap,
        // capped at maxValueScale. e.g. room 33, a label 10 px wide and a value 30 px wide give
        // min(0.42, 0.7) = 0.42 and a unit 24.6 px wide.
        val labelW = tr.method_1727("SPE.") * 0.5f
        val valueFull = tr.method_1727(value).toFloat()
        val valueScale = minOf(maxValueScale, (room - labelW - 2f) / valueFull)
        val unitW = labelW + 2f + valueFull * valueScale
        // A right-anchored unit ends at anchorX.
        val startX = if (rightAnchored) anchorX - unitW else anchorX
        drawSmallText(context, tr, "SPE.", startX, textY, withAlpha(SPE_LABEL_GREEN, alpha))
        // The value moves down by (0.5 − scale) × 4: 0 at half scale, 0.32 px at 0.42, more as it
        // shrinks further.
        drawScaledText(context, tr, value, startX + labelW + 2f, textY + (0.5f - valueScale) * 4f, withAlpha(color, alpha), valueScale)
    }

    /** Stat-stage rows on the extended full window. */
    private fun drawStatPanel(context: class_332, tr: class_327, active: ActiveClientBattlePokemon, xi: Int, yi: Int, reversed: Boolean, alpha: Float) {
        val pnx = runCatching { active.getPNX() }.getOrNull() ?: return
        val stages = BattleInfoStore.statStagesFor(pnx)
        // Reversed windows move both rows left by STAT_PANEL_FLIP_SHIFT; row y values do not
        // change.
        val shift = if (reversed) STAT_PANEL_FLIP_SHIFT else 0
        drawStatRow(context, tr, stages, ROW1_STATS, xi + ROW1_TOP_X + shift, xi + ROW1_BOT_X + shift, yi + ROW1_TOP_Y, yi + ROW1_BOT_Y, alpha, labelsRight = false)
        drawStatRow(context, tr, stages, ROW2_STATS, xi + ROW2_TOP_X + shift, xi + ROW2_BOT_X + shift, yi + ROW2_TOP_Y, yi + ROW2_BOT_Y, alpha, labelsRight = false)
    }

    /** The condensed panel: same two rows; reversed windows put labels on the right. */
    private fun drawCondensedStatPanel(context: class_332, tr: class_327, active: ActiveClientBattlePokemon, xi: Int, yi: Int, reversed: Boolean, alpha: Float) {
        val pnx = runCatching { active.getPNX() }.getOrNull() ?: return
        val stages = BattleInfoStore.statStagesFor(pnx)
        // Reversed condensed windows use the _FLIP offsets with labels to the right of the pips.
        if (reversed) {
            drawStatRow(context, tr, stages, ROW1_STATS, xi + C_ROW1_TOP_X_FLIP, xi + C_ROW1_BOT_X_FLIP, yi + C_ROW1_TOP_Y, yi + C_ROW1_BOT_Y, alpha, labelsRight = true)
            drawStatRow(context, tr, stages, ROW2_STATS, xi + C_ROW2_TOP_X_FLIP, xi + C_ROW2_BOT_X_FLIP, yi + C_ROW2_TOP_Y, yi + C_ROW2_BOT_Y, alpha, labelsRight = true)
        } else {
            drawStatRow(context, tr, stages, ROW1_STATS, xi + C_ROW1_TOP_X, xi + C_ROW1_BOT_X, yi + C_ROW1_TOP_Y, yi + C_ROW1_BOT_Y, alpha, labelsRight = false)
            drawStatRow(context, tr, stages, ROW2_STATS, xi + C_ROW2_TOP_X, xi + C_ROW2_BOT_X, yi + C_ROW2_TOP_Y, yi + C_ROW2_BOT_Y, alpha, labelsRight = false)
        }
    }

    /** One row of stats: a coloured half-scale label per stat and up to six
     *  boost or drop pips, three on the top line and three on the bottom. */
    private fun drawStatRow(
        context: class_332, tr: class_327, stages: List<StatStage>, stats: List<String>,
        topX0: Int, botX0: Int, topY: Int, botY: Int, alpha: Float, labelsRight: Boolean,
    ) {
        for ((col, statId) in stats.withIndex()) {
            // Each column sits 24 px right of the previous one, so the third column starts 48 px
            // right of topX0.
            val topX = topX0 + col * STAT_COL_PITCH
            val botX = botX0 + col * STAT_COL_PITCH
            val label = STAT_PANEL_LABELS.getValue(statId)
            val labelColor = withAlpha(STAT_PANEL_LABEL_COLORS.getValue(statId), alpha)
            if (labelsRight) {
                // Right-side labels start 12 px past the column, just beyond three pips at a 4 px
                // pitch. Left-side labels are right-aligned 2 px before it.
                drawSmallText(context, tr, label, topX + 12f, topY.toFloat(), labelColor)
            } else {
                val labelW = tr.method_1727(label) * 0.5f
                drawSmallText(context, tr, label, topX - 2.0f - labelW, topY.toFloat(), labelColor)
            }
            // A stat with no stage entry counts as 0 and shows its label with no pips.
            val stage = stages.firstOrNull { it.stat == statId }?.stage ?: 0
            if (stage == 0) continue
            val pipTex = if (stage > 0) TEX_STAT_BOOST else TEX_STAT_DROP
            shaderAlpha(context, alpha) {
                // At most six pips whatever the stage, each drawn 1 px above its line's y. e.g.
                // stage +4 puts three boost pips on the top line at topX, +4 and +8 and one on the
                // bottom at botX. Stage −8 draws six drop pips.
                for (slot in 0 until minOf(abs(stage), 6)) {
                    val px = if (slot < 3) topX + slot * STAT_SLOT_PITCH else botX + (slot - 3) * STAT_SLOT_PITCH
                    val py = (if (slot < 3) topY else botY) - 1
                    context.method_25293(pipTex, px, py, 3, 3, 0f, 0f, 3, 3, 3, 3)
                }
            }
        }
    }

    /**
     * The expand/collapse arrow, hover-tracked against the scaled mouse while
     * the battle GUI is open. Its hitbox is recorded for
     * BattleWindowState.isOverArrow, and cleared when stat stages are off or
     * the window is forced collapsed.
     */
    private fun drawArrow(
        context: class_332, active: ActiveClientBattlePokemon, left: Boolean, alpha: Float,
        client: class_310, arrowX: Int, arrowY: Int, hitX: Int, hitY: Int,
        hitW: Int, hitH: Int, expanded: Boolean,
    ) {
        // Without a PNX there is no hitbox update and no arrow.
        val pnx = runCatching { active.getPNX() }.getOrNull() ?: return
        val enabled = BattleHudClientConfigs.cfg.statStages && !TileGeometry.forceCollapsed(active, left)
        // When stat stages are off or the window is forced collapsed, a zero-size box replaces the
        // old hitbox and nothing is drawn.
        if (!enabled) { BattleWindowState.recordArrowBox(pnx, 0, 0, 0, 0); return }
        // Recorded every frame so the hitbox follows the sliding window.
        BattleWindowState.recordArrowBox(pnx, hitX, hitY, hitW, hitH)
        val mouse = scaledMouse(client)
        // Hover counts only while scaledMouse returns coordinates.
        val hover = mouse != null && BattleWindowState.isOverArrow(pnx, mouse.first, mouse.second)
        val arrowTex = when {
            expanded && hover -> TEX_ARROW_UP_HOVER
            expanded -> TEX_ARROW_UP_IDLE
            hover -> TEX_ARROW_DOWN_HOVER
            else -> TEX_ARROW_DOWN_IDLE
        }
        shaderAlpha(context, alpha) {
            context.method_25293(BattleInfoSkin.themed(arrowTex), arrowX, arrowY, 3, 2, 0f, 0f, 3, 2, 3, 2)
        }
    }

    /** The party tab above the first window: one ball per party member, up to six. */
    private fun drawPartyTab(context: class_332, xi: Int, yi: Int, left: Boolean, windowW: Int, alpha: Float) {
        // No roster, or no entries for this side, means no tab.
        val roster = BattleInfoStore.roster ?: return
        // The left side uses the roster's own side and the right side the foe side.
        val wireEntries = if (left) roster.ownSide else roster.foeSide
        if (wireEntries.isEmpty()) return
        // Refresh the server's roster flags from what the client can read directly.
        val battle = CobblemonClient.battle
        // enrichLive already falls back to the wire entries on failure. The elvis covers its
        // nullable return type.
        val entries = if (battle != null) enrichLive(wireEntries, battle, left) ?: wireEntries else wireEntries
        // At most six balls. The strip is 10 px per ball plus 10, so six fill the 70 px sheet
        // exactly and three give 40.
        val n = minOf(entries.size, 6)
        val stripW = 10 + 10 * n
        // Left tabs end 2 px inside the window's right edge and right tabs start 2 px inside its
        // left edge. The tab's top is 12 px above the window, so at 15 px tall it overlaps the
        // window by 3 px.
        val tabX = if (left) xi + windowW - 2 - stripW
                   else xi + 2
        val tabY = yi - 12
        // The strip is cut to width and closed with the sheet's end cap.
        val bodyW = stripW - PARTY_CAP_W
        // Left: the first bodyW columns, then the cap from column 67. Flipped: the cap from column
        // 0, then the last bodyW columns from 70 − bodyW, e.g. 33 for three balls.
        shaderAlpha(context, alpha) {
            if (left) {
                BattleInfoSkin.themed(TEX_PARTY).let {
                    context.method_25293(it, tabX, tabY, bodyW, 15, 0f, 0f, bodyW, 15, PARTY_STRIP_W, 15)
                    context.method_25293(it, tabX + bodyW, tabY, PARTY_CAP_W, 15, (PARTY_STRIP_W - PARTY_CAP_W).toFloat(), 0f, PARTY_CAP_W, 15, PARTY_STRIP_W, 15)
                }
            } else {
                BattleInfoSkin.themed(TEX_PARTY_FLIP).let {
                    context.method_25293(it, tabX, tabY, PARTY_CAP_W, 15, 0f, 0f, PARTY_CAP_W, 15, PARTY_STRIP_W, 15)
                    context.method_25293(it, tabX + PARTY_CAP_W, tabY, bodyW, 15, (PARTY_STRIP_W - bodyW).toFloat(), 0f, bodyW, 15, PARTY_STRIP_W, 15)
                }
            }
        }
        // Left tabs place balls from tabX + 7 in 10 px steps. Flipped tabs put the last ball at
        // tabX + stripW − 16 and step left, e.g. three balls on a 40 px strip sit at tabX + 4, 14
        // and 24.
        for (i in 0 until n) {
            val wellX = if (left) tabX + 7 + 10 * i
                else tabX + stripW - 16 - 10 * (n - 1 - i)
            drawBall(context, entries[i], wellX, tabY + 3, alpha)
        }
    }

    /**
     * Updates the roster's fainted and status flags from live client data:
     * the local party when this side is the local player's alone, and the
     * single live active in singles. Returns the entries unchanged on failure.
     */
    private fun enrichLive(
        entries: List<RosterEntry>,
        battle: ClientBattle,
        left: Boolean,
    ): List<RosterEntry>? = runCatching {
        // Any throw outside the inner guards makes the whole call return the original entries.
        var out = entries
        val side = run {
            val own = BattleInfoOverlay.playerSide(battle)
            // The opposing side is whichever of side1 and side2 is not the player's.
            if (left) own else if (own === battle.side1) battle.side2 else battle.side1
        }
        // The local party is matched by position, only when the side holds the
        // local player as its single actor and the counts agree.
        val playerUuid = class_310.method_1551().field_1724?.method_5667()
        // Runs only on the left, with a single actor that is the local player; otherwise this step
        // is skipped.
        if (left && playerUuid != null && side.actors.size == 1 &&
            side.actors.any { it.uuid == playerUuid }
        ) {
            val party = runCatching { CobblemonClient.storage.party.slots.filterNotNull() }
                .getOrDefault(emptyList())
            // If the counts differ, the party step is skipped entirely.
            if (party.size == out.size) {
                out = out.mapIndexed { i, e ->
                    val mon = party[i]
                    // The entry at the same index keeps its wire values unless the species
                    // identifiers match as strings.
                    if (runCatching { mon.species.resourceIdentifier.toString() }
                            .getOrDefault(null) != e.species) return@mapIndexed e
                    // Fainted means health at 0 or below, and no status becomes an empty string.
                    // If either read throws, the wire value stays.
                    e.copy(
                        fainted = runCatching { mon.currentHealth <= 0 }.getOrDefault(e.fainted),
                        status = runCatching { mon.status?.status?.showdownName ?: "" }
                            .getOrDefault(e.status),
                    )
                }
            }
        }
        // Singles: the one live active updates the one active roster entry.
        val actives = side.activeClientBattlePokemon.mapNotNull { it.battlePokemon }
        // Runs only with exactly one live active and exactly one active entry, so the pairing is
        // unambiguous.
        if (actives.size == 1 && out.count { it.active } == 1) {
            val bp = actives[0]
            out = out.map { e ->
                if (!e.active) return@map e
                // Computed like hpRatio, but flat HP with a max of 0 gives null, which keeps the
                // wire fainted flag instead of marking the entry fainted.
                val hpFraction = if (!bp.isHpFlat) bp.hpValue else
                    if (bp.maxHp > 0f) bp.hpValue / bp.maxHp else null
                e.copy(fainted = hpFraction?.let { it <= 0f } ?: e.fainted, status = runCatching { bp.status?.showdownName ?: "" }.getOrDefault(e.status))
            }
        }
        out
    }.getOrDefault(entries)

    /** One party ball: unseen, fainted, active, statused or idle, plus the tier badge for seen entries. */
    private fun drawBall(context: class_332, e: RosterEntry, x: Int, y: Int, alpha: Float) {
        val a = alpha.coerceIn(0f, 1f)
        // The first match wins: unseen beats fainted, fainted beats active, active beats a status.
        val tex = when {
            !e.seen -> TEX_BALL_IDLE
            e.fainted -> TEX_BALL_FAINT
            e.active -> TEX_BALL_ACTIVE
            e.status.isNotBlank() -> TEX_BALL_STATUS
            else -> TEX_BALL_IDLE
        }
        // Unseen entries are drawn darkened.
        if (!e.seen) context.method_51422(0.32f, 0.35f, 0.42f, a) else context.method_51422(1f, 1f, 1f, a)
        // A 9 by 10 px ball drawn at 1:1.
        context.method_25293(BattleInfoSkin.themed(tex), x, y, 9, 10, 0f, 0f, 9, 10, 9, 10)
        // The tint is reset before the badge, which uses shaderAlpha instead.
        context.method_51422(1f, 1f, 1f, 1f)
        (if (e.seen) TierIcons.textureFor(e.aspects) else null)?.let { tier ->
            shaderAlpha(context, alpha) {
                // The 8 by 8 tier texture is drawn into the ball's top-right 4 by 4 px.
                context.method_25293(tier, x + 5, y, 4, 4, 0f, 0f, 8, 8, 8, 8)
            }
        }
    }

    /**
     * Pushes, moves the origin to (x, y), scales, draws at 0,0 and pops, so scaling never moves
     * the anchor. Returns width × scale for callers that place the next item.
     */
    private fun drawScaledText(context: class_332, tr: class_327, text: String, x: Float, y: Float, color: Int, scale: Float = 0.5f): Float {
        val ms = context.method_51448()
        ms.method_22903()
        ms.method_46416(x, y, 0f)
        ms.method_22905(scale, scale, 1f)
        context.method_51433(tr, text, 0, 0, color, true)
        ms.method_22909()
        return tr.method_1727(text) * scale
    }

    /**
     * Overload for styled text such as the bold name and level; the width is measured on the
     * styled text.
     */
    private fun drawScaledText(context: class_332, tr: class_327, text: class_2561, x: Float, y: Float, color: Int, scale: Float): Float {
        val ms = context.method_51448()
        ms.method_22903()
        ms.method_46416(x, y, 0f)
        ms.method_22905(scale, scale, 1f)
        context.method_51439(tr, text, 0, 0, color, true)
        ms.method_22909()
        return tr.method_27525(text) * scale
    }

    /**
     * Half-scale text, using the String overload's default scale.
     */
    private fun drawSmallText(context: class_332, tr: class_327, text: String, x: Float, y: Float, color: Int) =
        drawScaledText(context, tr, text, x, y, color)

    /** Hidden tiles must not leave hit-testable arrow boxes behind. */
    private fun clearArrowBox(active: ActiveClientBattlePokemon) {
        // A zero-size box replaces any earlier hitbox for this PNX. If getPNX fails, the box is
        // left as it was.
        runCatching { active.getPNX() }.getOrNull()?.let { BattleWindowState.recordArrowBox(it, 0, 0, 0, 0) }
    }

    /**
     * Inline, so the block runs without a lambda object. The finally resets to opaque white even
     * if the block throws.
     */
    private inline fun shaderAlpha(context: class_332, alpha: Float, block: () -> Unit) {
        context.method_51422(1f, 1f, 1f, alpha.coerceIn(0f, 1f))
        try { block() } finally { context.method_51422(1f, 1f, 1f, 1f) }
    }

    private fun scaledMouse(client: class_310): Pair<Int, Int>? {
        // Hover works only while the battle GUI is the open screen; otherwise this returns null.
        if (client.field_1755 !is BattleGUI) return null
        val window = client.method_22683()
        // Zero or negative sizes return null instead of dividing by zero.
        if (window.method_4480() <= 0 || window.method_4507() <= 0) return null
        // Each raw coordinate is scaled by the ratio of the window's two sizes. The first is the
        // width draw uses to place right-side windows, so the result is compared in the same units
        // as the hitboxes recorded in drawArrow.
        return Pair(
            (client.field_1729.method_1603() * window.method_4486() / window.method_4480()).toInt(),
            (client.field_1729.method_1604() * window.method_4502() / window.method_4507()).toInt(),
        )
    }

    /**
     * Lowercased first, so upper-cased labels map the same way. Names not listed get the fallback
     * colour.
     */
    private fun statusColor(showdownName: String) = when (showdownName.lowercase()) {
        "brn" -> -2078672
        "frz" -> -9383728
        "par" -> -3104720
        "psn" -> -6274912
        "slp" -> -12539824
        "tox" -> -7327584
        else -> -8355712
    }
}
