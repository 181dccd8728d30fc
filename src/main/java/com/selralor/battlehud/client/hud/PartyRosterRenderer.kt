package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.gui.drawPosablePortrait
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selralor.battlehud.api.RosterEntry
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * Party/team roster drawn from [BattleInfoStore.roster].
 *
 * Each side (your team / foe team) is a small 2-column grid of square portrait cells: active = accent
 * outline, fainted = slashed, HP bar. Your team sits on the left, the foe's on the right, and each side
 * has a draggable grip strip above it.
 */
@Environment(EnvType.CLIENT)
object PartyRosterRenderer {

    private const val CELL_W = 28            // cell width incl. border
    private const val CELL_H = 28            // cell height incl. border
    private const val CELL_GAP = 2           // gap between cells, on both axes
    private const val EDGE_PAD = 4           // gap between the cell-block edge and the screen edge
    private const val PORTRAIT_DIAMETER = 22  // portrait square inside the cell
    private const val TIER_ICON_SIZE = 7     // tier icon size (8x8 texture drawn at 7x7)
    private const val GRID_COLS = 2          // cells per row
    // Padding of the background panel around the cell block.
    private const val PANEL_PAD_X = 2      // on either side
    private const val PANEL_PAD_Y = 4      // above and below
    private const val GRIP_H = 6           // height of the draggable grip strip
    // Minimum pointer travel (px) before a grip press counts as a drag rather than a plain click.
    private const val DRAG_THRESHOLD = 3

    // Drag state -- null when not dragging.
    private var dragOwnSide: Boolean? = null  // true = own (left), false = foe (right)
    private var dragX = 0
    private var dragY = 0
    private var dragOffX = 0   // cursor-to-origin offset captured at grab time
    private var dragOffY = 0
    private var dragMoved = false  // true once pointer travels past DRAG_THRESHOLD
    // Per-side grip bounds ([x, y, w, h] of the grip strip). Keyed by isOwn; updated each frame.
    private val gripBounds = HashMap<Boolean, IntArray>()

    // Cached Cobblemon floating portrait states keyed by "<side>|<index>|<species>|<aspects>". A
    // [FloatingState] is a PosableState; keeping one per slot lets its animation advance between frames.
    private val portraitStates = ConcurrentHashMap<String, FloatingState>()
    // Item stacks by item id, cached after the first registry lookup.
    private val itemStacks = HashMap<String, class_1799>()
    // Per-frame cell rectangles ([x1, y1, x2, y2]) for hover hit-testing.
    data class Hit(val rect: IntArray, val entry: RosterEntry, val isOwn: Boolean)
    private val hits = ArrayList<Hit>()

    fun render(context: class_332, theme: BattleHudTheme, alpha: Float) {
        val roster = BattleInfoStore.roster ?: return
        val client = class_310.method_1551()
        // Rebuilt on every render, so hitTest only ever sees cells from the most recent frame.
        hits.clear()
        drawSide(context, client, theme, roster.ownSide, alpha, isOwn = true)
        drawSide(context, client, theme, roster.foeSide, alpha, isOwn = false)
    }

    /**
     * If the HUD is enabled, a battle and its roster are up, and the press lands on a side's grip strip,
     * begin dragging that side: capture the grid's top-left and the cursor-to-corner offset so it follows
     * the pointer. Returns true when the press is captured.
     */
    fun beginMoveIfOver(mx: Int, my: Int): Boolean {
        if (BattleInfoStore.roster == null) return false
        if (CobblemonClient.battle == null) return false
        if (!BattleHudClientConfigs.cfg.enabled) return false
        for ((isOwn, b) in gripBounds) {
            // Unlike hitTest, the grip test is half-open: x must fall in [x, x + w) and y in [y, y
            // + h).
            if (mx in b[0] until b[0] + b[2] && my in b[1] until b[1] + b[3]) {
                dragOwnSide = isOwn
                // Recovers the grid origin from the grip bounds stored in drawSide, which put the
                // grip at (x - PANEL_PAD_X, y - PANEL_PAD_Y - GRIP_H). A grid at (100, 50) has its
                // grip at (98, 40), which maps back to (100, 50).
                dragX = b[0] + PANEL_PAD_X
                dragY = b[1] + GRIP_H + PANEL_PAD_Y
                dragOffX = mx - dragX
                dragOffY = my - dragY
                dragMoved = false
                return true
            }
        }
        return false
    }

    /** Track the pointer while dragging so the panel follows; marks [dragMoved] only past the drag threshold. */
    fun updateMove(mx: Int, my: Int) {
        if (dragOwnSide == null) return
        val nx = mx - dragOffX
        val ny = my - dragOffY
        // Travel is measured as Manhattan distance from the grab origin. Once dragMoved is set it
        // stays set for the rest of the drag, and until then the panel does not move, so a jittery
        // click never shifts it.
        if (abs(nx - dragX) + abs(ny - dragY) >= DRAG_THRESHOLD) dragMoved = true
        if (dragMoved) {
            dragX = nx
            dragY = ny
        }
    }

    fun isDragging(): Boolean = dragOwnSide != null

    /** On release after a real drag, persist whichever side was moved; a plain click persists nothing. */
    fun endMove() {
        val side = dragOwnSide ?: return
        // Cleared before the dragMoved check so that a plain click also ends the drag.
        dragOwnSide = null
        if (!dragMoved) return
        // Negative saved coordinates mean "unset" in drawSide and would send the panel back to its
        // edge fallback, so the saved values are kept at 0 or above.
        val x = dragX.coerceAtLeast(0)
        val y = dragY.coerceAtLeast(0)
        // A failing config write is swallowed; the drag has already ended either way.
        runCatching {
            BattleHudClientConfigs.client.update { c ->
                if (side) c.copy(rosterOwnX = x, rosterOwnY = y) else c.copy(rosterFoeX = x, rosterFoeY = y)
            }
        }
    }

    /** Find the roster cell under (mouseX, mouseY) from the last render, or null. */
    fun hitTest(mouseX: Int, mouseY: Int): Pair<RosterEntry, Boolean>? {
        for (h in hits) {
            val r = h.rect
            // The range is inclusive, so a cell's right and bottom edges still hit. The 2 px
            // CELL_GAP keeps neighbouring cells from overlapping, and the first match wins.
            if (mouseX in r[0]..r[2] && mouseY in r[1]..r[3]) return h.entry to h.isOwn
        }
        return null
    }

    private fun drawSide(
        context: class_332,
        client: class_310,
        theme: BattleHudTheme,
        entries: List<RosterEntry>,
        alpha: Float,
        isOwn: Boolean,
    ) {
        if (entries.isEmpty()) {
            // Dropping the bounds of an emptied side means its stale grip can no longer be
            // grabbed.
            gripBounds.remove(isOwn)
            return
        }
        val cfg = BattleHudClientConfigs.cfg
        // Cells fill left-to-right, then wrap into rows going down the screen.
        val total = entries.size
        val cols = minOf(total, GRID_COLS)          // a single mon gets one column -- never an empty column
        // This is ceiling division. For 5 entries it gives 3 rows, so the grid is 2*28+2 = 58 wide
        // and 3*28+2*2 = 88 tall.
        val rows = (total + GRID_COLS - 1) / GRID_COLS
        val gridW = cols * CELL_W + (cols - 1) * CELL_GAP
        val gridH = rows * CELL_H + (rows - 1) * CELL_GAP
        // User position if set, else edge fallback: own on the left, foe on the right.
        var x = if (isOwn) cfg.rosterOwnX else cfg.rosterFoeX
        var y = if (isOwn) cfg.rosterOwnY else cfg.rosterFoeY
        if (x < 0 || y < 0) {
            // The foe side's right edge ends up EDGE_PAD px in from the screen's right edge.
            x = if (isOwn) EDGE_PAD else client.method_22683().method_4486() - EDGE_PAD - gridW
            y = (client.method_22683().method_4502() - gridH) / 2  // vertically centred
        }
        // While dragging, follow the pointer instead of the saved position.
        if (dragOwnSide == isOwn) { x = dragX; y = dragY }
        // Clamp so the panel is never off-screen.
        x = x.coerceIn(0, (client.method_22683().method_4486() - gridW).coerceAtLeast(0))
        // The lower bound of 10 keeps the grip strip on screen, because its top sits at y -
        // PANEL_PAD_Y - GRIP_H = y - 10.
        y = y.coerceIn(10, (client.method_22683().method_4502() - gridH).coerceAtLeast(10))
        // Sync drag origin to the clamped position so it doesn't jump on release.
        if (dragOwnSide == isOwn) { dragX = x; dragY = y }

        // Grip strip above the panel; its bounds are stored so beginMoveIfOver tests the same area drawn here.
        val panelX = x - PANEL_PAD_X
        val panelW = gridW + PANEL_PAD_X * 2
        val gripY = y - PANEL_PAD_Y - GRIP_H      // strip top, above panel top
        gripBounds[isOwn] = intArrayOf(panelX, gripY, panelW, GRIP_H)
        BattleHudDraw.beveledRect(context, panelX, gripY, panelW, GRIP_H,
            BattleHudDraw.withAlpha(theme.border, alpha * 0.85f))
        // Three small center dots for grab affordance.
        val dotColor = BattleHudDraw.withAlpha(theme.borderHighlight, alpha)
        val dotsCx = panelX + panelW / 2
        // Each dot is 2x2 px, with centres 4 px apart around dotsCx.
        for (d in -1..1) context.method_25294(dotsCx + d * 4 - 1, gripY + 2, dotsCx + d * 4 + 1, gripY + 4, dotColor)
        // The panel bg spans only the rows actually occupied.
        BattleHudDraw.panel(context, panelX, y - PANEL_PAD_Y, panelW, gridH + PANEL_PAD_Y * 2, theme,
            alpha * 0.75f, header = false)
        entries.forEachIndexed { idx, entry ->
            val col = idx % GRID_COLS
            val row = idx / GRID_COLS
            val cx = x + col * (CELL_W + CELL_GAP)
            val cy = y + row * (CELL_H + CELL_GAP)
            // The state key starts with side and index, so the two sides never share portrait
            // state.
            drawCell(context, client, theme, entry, cx, cy, alpha, stateKey = (if (isOwn) "own" else "foe") + "|" + idx)
            hits.add(Hit(intArrayOf(cx, cy, cx + CELL_W, cy + CELL_H), entry, isOwn))
        }
    }

    private fun drawCell(context: class_332, client: class_310, theme: BattleHudTheme, entry: RosterEntry, x: Int, y: Int, alpha: Float, stateKey: String = "") {
        // Seen members are fully visible; unseen members draw dimmed.
        val cellAlpha = alpha * if (entry.seen) 1f else 0.55f

        // Portrait for seen members, a Poké Ball with "?" for unseen ones (centred horizontally in cell).
        val portraitX = x + (CELL_W - PORTRAIT_DIAMETER) / 2
        val portraitY = y + 2
        if (entry.seen) {
            drawPortrait(context, entry, portraitX, portraitY, stateKey, cellAlpha)
        } else {
            val ballStack = itemStackFor("cobblemon:poke_ball")
            if (ballStack != null) {
                // Item stacks draw at 16 px, so (28 - 16) / 2 = 6 centres the ball in the cell.
                val ballX = x + (CELL_W - 16) / 2
                val ballY = y + 4
                context.method_51427(ballStack, ballX, ballY)
                // Dark wash over the ball so it reads faded.
                context.method_25294(ballX, ballY, ballX + 16, ballY + 16, BattleHudDraw.withAlpha(0x90101018.toInt(), cellAlpha))
                // Faded "?" over it, centred.
                context.method_51433(client.field_1772, "?", ballX + 6, ballY + 4,
                    BattleHudDraw.withAlpha(0xFFE0E0E0.toInt(), cellAlpha), true)
            }
        }

        // Tier icon in the portrait's top-right corner, seen members only. Pushed forward in Z so it draws
        // over the portrait; the shader colour carries the cell's fade.
        val tex = if (entry.seen) TierIcons.textureFor(entry.aspects) else null
        if (tex != null) {
            val m = context.method_51448()
            m.method_22903()
            // This push is popped right after the icon, so the Z lift never leaks into other
            // cells.
            m.method_46416(0f, 0f, 150f)   // lift in front of the portrait's Z range
            context.method_51422(1f, 1f, 1f, cellAlpha.coerceIn(0f, 1f))
            context.method_25293(tex, portraitX + PORTRAIT_DIAMETER - TIER_ICON_SIZE, portraitY, TIER_ICON_SIZE, TIER_ICON_SIZE, 0f, 0f, 8, 8, 8, 8)
            // Resets the shader colour to opaque white so later draws aren't tinted or faded by
            // this cell's alpha.
            context.method_51422(1f, 1f, 1f, 1f)
            m.method_22909()
        }

        // HP bar (seen + not fainted only).
        if (entry.seen && !entry.fainted) {
            val barW = 24
            // The clamp keeps an out-of-range hpFraction inside the bar. For example, 0.5 gives 12
            // of 24 px.
            val hpW = (barW * entry.hpFraction).toInt().coerceIn(0, barW)
            // Above 0.5 is green, above 0.2 is yellow, and anything else is red, so exactly 0.5
            // shows yellow.
            val hpColor = if (entry.hpFraction > 0.5f) 0xFF55B555.toInt()
                else if (entry.hpFraction > 0.2f) 0xFFE7C85A.toInt()
                else 0xFFE46465.toInt()
            context.method_25294(x + 2, y + CELL_H - 3, x + 2 + barW, y + CELL_H - 1,
                BattleHudDraw.withAlpha(0x80101010.toInt(), cellAlpha))
            context.method_25294(x + 2, y + CELL_H - 3, x + 2 + hpW, y + CELL_H - 1,
                BattleHudDraw.withAlpha(hpColor, cellAlpha))
        }

        // Fainted: a red X across the portrait.
        if (entry.fainted) {
            val s = PORTRAIT_DIAMETER
            val red = BattleHudDraw.withAlpha(0xFFE46465.toInt(), cellAlpha)
            for (i in 0 until s) {
                context.method_25294(portraitX + i, portraitY + i, portraitX + i + 1, portraitY + i + 1, red)
                // The second diagonal runs from bottom-left to top-right. Together with the first
                // it draws a 1 px X across the 22 px portrait.
                context.method_25294(portraitX + i, portraitY + s - 1 - i, portraitX + i + 1, portraitY + s - i, red)
            }
        }

        // Active highlight (accent outline)
        if (entry.active) {
            val acc = BattleHudDraw.withAlpha(theme.accent, cellAlpha)
            context.method_25294(x, y, x + CELL_W, y + 1, acc)
            context.method_25294(x, y + CELL_H - 1, x + CELL_W, y + CELL_H, acc)
            context.method_25294(x, y, x + 1, y + CELL_H, acc)
            context.method_25294(x + CELL_W - 1, y, x + CELL_W, y + CELL_H, acc)
        }
    }

    // Animated Cobblemon portrait for the entry's species and aspects, scissored to the portrait square.
    // Any failure leaves the slot blank.
    private fun drawPortrait(context: class_332, entry: RosterEntry, px: Int, py: Int, stateKey: String = "", cellAlpha: Float = 1f) {
        runCatching {
            // Because runCatching is inline, this return leaves drawPortrait entirely and the slot
            // is left blank.
            val ident = class_2960.method_12829(entry.species) ?: return
            val species = PokemonSpecies.getByIdentifier(ident) ?: return  // unknown species -> blank
            val aspects: Set<String> = when {
                entry.aspects.isNotEmpty() -> entry.aspects.toSet()
                // A "normal" form counts as no aspects. Explicit aspects take precedence over the
                // form.
                entry.form.isNotBlank() && entry.form != "normal" -> setOf(entry.form)
                else -> emptySet()
            }
            val form = species.getForm(aspects)
            // Aspects are sorted so the same set always builds the same key. A slot whose species
            // or aspects change gets a fresh state rather than reusing the old one's animation.
            val s = stateKey + "|" + entry.species + "|" + aspects.sorted().joinToString(",")
            val state = portraitStates.computeIfAbsent(s) { FloatingState() }
            state.currentAspects = aspects
            val matrices = context.method_51448()
            // Scissor the portrait to its square so the model can't overflow the cell.
            context.method_44379(px, py, px + PORTRAIT_DIAMETER, py + PORTRAIT_DIAMETER)
            matrices.method_22903()
            try {
                // Centre the model horizontally and raise it within the square.
                matrices.method_22904(px + PORTRAIT_DIAMETER / 2.0, py - 10.0, 0.0)
                // form.baseScale keeps per-species size variation.
                drawPosablePortrait(ident, matrices, 7f, form.baseScale, false, state,
                    class_310.method_1551().method_60646().method_60637(false), doQuirks = false, a = cellAlpha)
            } finally {
                matrices.method_22909()
                context.method_44380()
            }
        }
    }

    // Item stack for a registry id, cached per id; null when the id doesn't resolve to an item.
    private fun itemStackFor(id: String): class_1799? = itemStacks.getOrPut(id) {
        runCatching {
            // An unresolved id is cached as the empty stack too, so it isn't looked up again;
            // takeIf then turns that empty stack into null.
            class_2960.method_12829(id)?.let { class_1799(class_7923.field_41178.method_10223(it)) } ?: class_1799.field_8037
        }.getOrDefault(class_1799.field_8037)
    }.takeIf { !it.method_7960() }

    /**
     * This also drops the grip bounds and any drag in progress, so a stale grip cannot be grabbed
     * until the next render stores new bounds.
     */
    fun clearPortraitStates() {
        portraitStates.clear()
        gripBounds.clear()
        dragOwnSide = null
    }
}
