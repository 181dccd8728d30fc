/*
 * Stages edits to one Pokémon from ModViewerCache.editData and sends only the differences to the
 * server as a ModViewerApplyEditPayload. method_25426 seeds the staged fields once, then rebuilds
 * four text fields on every call, carrying their text across. method_25394 redraws the panel each
 * frame and, while drawing, rebuilds the list of clickable hot zones whose lambdas change the
 * staged fields. method_25402 can only act on zones registered by the latest draw. Every edit is
 * gated by a per-field canEdit flag, and hasChanges and submitEdit apply the same comparisons
 * against the current values.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.slf4j.LoggerFactory

/**
 * Multi-tab edit screen for a single Pokémon.
 *
 * Tabs: STATS (IVs/moves/ability/shiny) · TRAINING (EVs/hyper training) · IDENTITY (held item/nickname/nature/tera/gender/ball/form/level/friendship)
 * Bottom bar: ticket number + notes (mandatory 20+ chars) + Confirm / Cancel
 */
@Environment(EnvType.CLIENT)
class ModViewerEditScreen : class_437(class_2561.method_43470("Edit Pokemon")) {

    /**
     * Used only by submitEdit, to record that the payload channel cannot send.
     */
    private val logger = LoggerFactory.getLogger("ModViewerEditScreen")

    /**
     * Panel width is field_22789 scaled by 0.74 and clamped, so 500 gives 370, 300 rises to 330
     * and 800 caps at 430. All layout below is recomputed from these four functions on each call,
     * so a size change moves everything together.
     */
    private fun panelW(): Int = ((field_22789 * 0.74).toInt()).coerceIn(330, 430)
    /**
     * Height follows the same scheme on field_22790: 330 gives 270, values under about 293 floor
     * at 240, and values over about 366 cap at 300.
     */
    private fun panelH(): Int = ((field_22790 * 0.82).toInt()).coerceIn(240, 300)
    /**
     * Centres the panel horizontally: with field_22789 = 500 and width 370, the left edge is 65.
     */
    private fun panelX(): Int = (field_22789 - panelW()) / 2
    private fun panelY(): Int = (field_22790 - panelH()) / 2

    /**
     * These are ARGB colours. Hex literals above 0x7FFFFFFF are Long in Kotlin, so toInt() is
     * needed to get the packed Int that the fill calls take.
     */
    private val bgColor = 0xCC1A1A2E.toInt()
    private val accentColor = 0xFF0F3460.toInt()
    private val buttonColor = 0xFF0F3460.toInt()
    private val buttonHoverColor = 0xFF1A5276.toInt()
    private val selectedColor = 0xFF533483.toInt()
    private val panelColor = 0xCC16213E.toInt()
    private val headerColor = 0xFFD4A017.toInt()

    /**
     * The tab bar draws tabs in entries order, each 52 pixels wide with a 3-pixel gap.
     */
    private enum class EditTab(val label: String) { STATS("Stats"), TRAINING("Training"), IDENTITY("Identity") }
    /**
     * Only switchTab changes this. method_25426 does not reset it, so the active tab survives a
     * rebuild.
     */
    private var tab = EditTab.STATS

    /**
     * Index order shared by every six-slot array here (IVs, EVs, hyper values) and by their
     * labels.
     */
    private val statNames = arrayOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")

    // Editing state (staged) — initialised from the edit data, then user picks new values
    private var editAbility = ""
    private var editShiny = false
    private var editIVs = IntArray(6)
    private var editEVs = IntArray(6)
    /**
     * -1 means hyper training is off. The toggle only ever writes -1 or 31, and submitEdit sends a
     * switch to off as -2.
     */
    private var editHyperIVs = IntArray(6) { -1 }
    /**
     * A blank slot means "keep the current move": the moves tab shows the original in its place,
     * and neither hasChanges nor submitEdit counts it.
     */
    private var editMoves = Array(4) { "" }
    private var editNature = ""
    private var editTera = ""
    private var editGender = ""
    private var editBall = ""
    private var editForm = ""
    /**
     * The level stepper keeps this within 1..100; the friendship stepper keeps editFriendship
     * within 0..255.
     */
    private var editLevel = 1
    private var editFriendship = 0

    /**
     * Guards the one-time copy from editData, so a repeat call of method_25426 keeps the user's
     * staged picks instead of reverting them.
     */
    private var seeded = false

    // Bottom fields
    private var ticketField: class_342? = null
    private var notesField: class_342? = null
    private var heldItemField: class_342? = null
    private var nicknameField: class_342? = null
    /**
     * The four text fields are recreated on each method_25426 call. These strings carry their
     * contents across the rebuild.
     */
    private var ticketText = ""
    private var notesText = ""
    private var heldItemText = ""
    private var nicknameText = ""

    /**
     * The message shows for statusTimerMs after statusStartTime, and renderBottomBar fades it
     * during the last second.
     */
    private var statusText = ""
    private var statusColor = 0xFFFFFF
    private var statusTimerMs = 0L
    private var statusStartTime = 0L

    /**
     * Reads editData and seeds staged values on the first call only. It then creates and registers
     * the ticket, notes, held-item and nickname fields at positions taken from the current panel
     * size.
     */
    override fun method_25426() {
        super.method_25426()
        // Without edit data there is nothing to show, so control passes to a new ModViewerScreen
        // through field_22787?.method_1507, and the method returns before any field is built.
        val data = ModViewerCache.editData ?: run {
            field_22787?.method_1507(ModViewerScreen())
            return
        }

        if (!seeded) {
            // Seed editing state from current values
            editAbility = data.currentAbility
            editShiny = data.currentShiny
            // copyOf keeps the staged arrays separate from the current values, which are still
            // needed to detect changes.
            editIVs = data.currentIVs.copyOf()
            editEVs = data.currentEVs.copyOf()
            editHyperIVs = data.currentHyperIVs.copyOf()
            // getOrElse pads the slots with blanks when fewer than four moves are known. Any moves
            // beyond the fourth are dropped.
            editMoves = Array(4) { i -> data.currentMoves.getOrElse(i) { "" } }
            editNature = data.currentNature
            editTera = data.currentTera
            editGender = data.currentGender
            editBall = data.currentBall
            editForm = data.currentForm
            editLevel = data.currentLevel
            editFriendship = data.currentFriendship
            // When no ticket is required the text is pre-filled with "N/A". That text is
            // non-blank, so the ticket condition in renderBottomBar passes either way.
            ticketText = if (data.requireTicket) "" else "N/A"
            notesText = ""
            heldItemText = data.currentHeldItem
            nicknameText = data.currentNickname
            seeded = true
        } else {
            // On later calls the old fields still hold what the user typed, so their text is
            // copied out before new fields replace them.
            ticketField?.let { ticketText = it.method_1882() }
            notesField?.let { notesText = it.method_1882() }
            heldItemField?.let { heldItemText = it.method_1882() }
            nicknameField?.let { nicknameText = it.method_1882() }
        }

        val pw = panelW(); val ph = panelH(); val px = panelX(); val py = panelY()
        // The identity fields are fieldW - 34 wide. With pw = 370 that is 276, running from px +
        // 50 to px + 326, which stops short of the "[clear]" label drawn at px + 334.
        val fieldW = pw - 60
        val labelX = px + 8
        val fieldX = labelX + 42

        // Ticket field at bottom (single row at py+ph-58)
        val tf = class_342(field_22793, fieldX, py + ph - 58, 90, 12, class_2561.method_43470("Ticket"))
        tf.method_1880(50)
        tf.method_1852(ticketText)
        // Driven by requireTicket. The render loop makes the same call with the held-item and
        // nickname permission flags.
        tf.method_1888(data.requireTicket)
        ticketField = tf
        method_37063(tf)

        // Notes field next (py+ph-42)
        val nf = class_342(field_22793, fieldX, py + ph - 42, pw - (fieldX - px) - 10, 12, class_2561.method_43470("Notes"))
        nf.method_1880(200)
        nf.method_1852(notesText)
        notesField = nf
        method_37063(nf)

        // Identity tab fields
        val contentY = py + 32
        // Both identity fields are created whatever the active tab. method_25394 then sets their
        // visibility and editability every frame from the tab and the permissions.
        val hf = class_342(field_22793, fieldX, contentY, fieldW - 34, 12, class_2561.method_43470("Held"))
        hf.method_1880(80)
        hf.method_1852(heldItemText)
        heldItemField = hf
        method_37063(hf)

        val nkf = class_342(field_22793, fieldX, contentY + 16, fieldW - 34, 12, class_2561.method_43470("Nick"))
        nkf.method_1880(40)
        nkf.method_1852(nicknameText)
        nicknameField = nkf
        method_37063(nkf)
    }

    /**
     * Sets a message that renderBottomBar shows for four seconds, green on success and red
     * otherwise. A new call replaces any message still showing and restarts the timer.
     */
    fun showStatusMessage(message: String, success: Boolean) {
        statusText = message
        statusColor = if (success) 0x55FF55 else 0xFF5555
        statusTimerMs = 4000L
        statusStartTime = System.currentTimeMillis()
    }

    /**
     * Hot zones are cleared first and re-added by the tab and bar helpers, so the clickable areas
     * always match what this frame drew.
     */
    override fun method_25394(context: class_332, mx: Int, my: Int, delta: Float) {
        context.method_25294(0, 0, field_22789, field_22790, 0x88000000.toInt())
        hotZones.clear()

        // If editData is gone, only the dim overlay is drawn and the zone list stays empty, so
        // clicks fall through to super.
        val data = ModViewerCache.editData ?: return
        val selected = ModViewerCache.selectedPokemon

        val pw = panelW(); val ph = panelH(); val px = panelX(); val py = panelY()
        context.method_25294(px, py, px + pw, py + ph, bgColor)
        context.method_25294(px, py, px + pw, py + 2, accentColor)

        val pokeName = selected?.displayName ?: "Pokemon"
        context.method_51433(field_22793, "Edit - $pokeName", px + 6, py + 4, headerColor, true)

        // Close button
        val closeX = px + pw - 14
        // The hover range is inclusive, 11 pixels wide. The zone registered below is 12 by 12 from
        // py + 3, and 13 by 13 under the inclusive test in method_25402.
        val closeHover = mx in closeX..(closeX + 10) && my in (py + 3)..(py + 13)
        context.method_51433(field_22793, "X", closeX, py + 4, if (closeHover) 0xFF5555 else 0xAAAAAA, true)
        // Closing discards staged edits by opening a new ModViewerScreen; nothing is sent.
        hotZones.add(HotZone(closeX, py + 3, 12, 12) { field_22787?.method_1507(ModViewerScreen()) })

        // Tab bar
        val tabY = py + 16
        var tabX = px + 6
        // With 52-wide tabs and 3-pixel gaps, tabs start at px + 6, px + 61 and px + 116.
        for (t in EditTab.entries) {
            val tw = 52
            val active = tab == t
            val hover = mx in tabX..(tabX + tw) && my in tabY..(tabY + 12)
            val bg = if (active) selectedColor else if (hover) buttonHoverColor else panelColor
            context.method_25294(tabX, tabY, tabX + tw, tabY + 12, bg)
            context.method_51433(field_22793, t.label, tabX + 5, tabY + 2, if (active) 0xFFFFFF else 0x999999, true)
            hotZones.add(HotZone(tabX, tabY, tw, 12) { switchTab(t) })
            tabX += tw + 3
        }

        // Show/hide widgets per tab
        heldItemField?.field_22764 = tab == EditTab.IDENTITY
        nicknameField?.field_22764 = tab == EditTab.IDENTITY
        heldItemField?.method_1888(tab == EditTab.IDENTITY && data.canEditHeldItem)
        nicknameField?.method_1888(tab == EditTab.IDENTITY && data.canEditNickname)

        val contentY = py + 32

        when (tab) {
            EditTab.STATS -> renderStatsTab(context, mx, my, px, contentY, pw, data)
            EditTab.TRAINING -> renderTrainingTab(context, mx, my, px, contentY, pw, data)
            EditTab.IDENTITY -> renderIdentityTab(context, mx, my, px, contentY, pw, data)
        }

        // Bottom bar
        renderBottomBar(context, mx, my, px, py, pw, ph, data)

        // Called after the custom drawing, so anything super draws lands over the panel.
        super.method_25394(context, mx, my, delta)
    }

    // ──────────────────────────────────────────────────────────────────
    // STATS TAB — IVs (left col), Moves (right col), Shiny + Ability (top)
    // ──────────────────────────────────────────────────────────────────

    private fun renderStatsTab(ctx: class_332, mx: Int, my: Int, px: Int, y: Int, pw: Int, data: ModViewerEditDataPayload) {
        // The two columns split at pw / 2: the left starts 8 pixels in, the right 4 past the
        // middle. ly and ry advance independently.
        val leftX = px + 8
        val rightX = px + pw / 2 + 4
        var ly = y
        var ry = y

        // Ability selector
        if (data.legalAbilities.isNotEmpty()) {
            ctx.method_51433(field_22793, "Ability:", leftX, ly, 0x55BBFF, false)
            ly += 10
            // Hidden when there are no legal abilities. The highlight compares with the current
            // ability case-sensitively, unlike the identity selectors. cycle itself still matches
            // case-insensitively.
            drawSelector(ctx, mx, my, leftX, ly, pw / 2 - 16, editAbility,
                changed = editAbility != data.currentAbility, canEdit = data.canEditAbility,
                onPrev = { editAbility = cycle(data.legalAbilities, editAbility, -1) },
                onNext = { editAbility = cycle(data.legalAbilities, editAbility, 1) })
            ly += 14
        }

        // Shiny toggle
        val shinyLabel = if (editShiny) "Shiny: ON" else "Shiny: OFF"
        // Drawn even when canEditShiny is false, in the disabled style with no click zone.
        drawToggle(ctx, mx, my, leftX, ly, 70, shinyLabel, on = editShiny,
            changed = editShiny != data.currentShiny, canEdit = data.canEditShiny,
            onClick = { editShiny = !editShiny })
        ly += 16

        // IVs column
        ctx.method_51433(field_22793, "IVs:", leftX, ly, 0x55BBFF, false); ly += 10
        for (i in 0 until 6) {
            val col = i % 2
            val row = i / 2
            // Lays out the six IVs as a two-column, three-row grid. With pw = 370 each column is
            // (185 - 16) / 2 = 84 wide, so Def (index 2) sits in row 1, column 0, 12 pixels below
            // HP.
            val sx = leftX + col * ((pw / 2 - 16) / 2)
            val sy = ly + row * 12
            // Each click moves by ivStep and clamps to 0..31, so 29 plus the large step of 5 gives
            // 31, not 34.
            drawStepper(ctx, mx, my, sx, sy, statNames[i], editIVs[i],
                changed = editIVs[i] != data.currentIVs[i], canEdit = data.canEditIVs,
                onMinus = { editIVs[i] = (editIVs[i] - ivStep()).coerceIn(0, 31) },
                onPlus = { editIVs[i] = (editIVs[i] + ivStep()).coerceIn(0, 31) })
        }

        // Moves column
        if (data.legalMoves.isNotEmpty()) {
            ctx.method_51433(field_22793, "Moves:", rightX, ry, 0x55BBFF, false); ry += 10
            for (i in 0 until 4) {
                val orig = data.currentMoves.getOrElse(i) { "" }
                // A blank staged slot shows the original move. If both are blank, the selector
                // reads "Empty".
                val cur = editMoves[i].ifBlank { orig }
                // A blank slot cycles from the original, so the first click picks the neighbour of
                // the current move in legalMoves.
                drawSelector(ctx, mx, my, rightX, ry, pw / 2 - 16, cur.ifBlank { "Empty" },
                    changed = editMoves[i].isNotBlank() && editMoves[i] != orig, canEdit = data.canEditMoves,
                    onPrev = { editMoves[i] = cycle(data.legalMoves, editMoves[i].ifBlank { orig }, -1) },
                    onNext = { editMoves[i] = cycle(data.legalMoves, editMoves[i].ifBlank { orig }, 1) })
                ry += 13
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────
    // TRAINING TAB — EVs (left), Hyper Training (right)
    // ──────────────────────────────────────────────────────────────────

    private fun renderTrainingTab(ctx: class_332, mx: Int, my: Int, px: Int, y: Int, pw: Int, data: ModViewerEditDataPayload) {
        val leftX = px + 8
        val rightX = px + pw / 2 + 4
        var ly = y

        // EVs — 6 rows
        ctx.method_51433(field_22793, "EVs (total ${editEVs.sum()}/510):", leftX, ly, 0x55BBFF, false); ly += 10
        // Each EV stepper clamps its stat to 0..252. The header shows the running sum against 510,
        // but the steppers enforce only the per-stat cap.
        for (i in 0 until 6) {
            drawStepper(ctx, mx, my, leftX, ly, statNames[i], editEVs[i],
                changed = editEVs[i] != data.currentEVs[i], canEdit = data.canEditEVs,
                onMinus = { editEVs[i] = (editEVs[i] - evStep()).coerceIn(0, 252) },
                onPlus = { editEVs[i] = (editEVs[i] + evStep()).coerceIn(0, 252) })
            ly += 12
        }

        // Hyper Training — 6 rows of on/off toggles
        var ry = y
        ctx.method_51433(field_22793, "Hyper Train (31/off):", rightX, ry, 0x55BBFF, false); ry += 10
        for (i in 0 until 6) {
            // Any non-negative value counts as on and is shown as "31", whatever number is stored.
            val on = editHyperIVs[i] >= 0
            val label = "${statNames[i]}: ${if (on) "31" else "off"}"
            // A click flips the value between -1 and 31. Colour marks any difference from
            // currentHyperIVs: current -1 toggled on shows green, current 31 toggled off shows
            // red.
            drawToggle(ctx, mx, my, rightX, ry, pw / 2 - 16, label, on = on,
                changed = editHyperIVs[i] != data.currentHyperIVs[i], canEdit = data.canEditHyperIVs,
                onClick = { editHyperIVs[i] = if (editHyperIVs[i] >= 0) -1 else 31 })
            ry += 13
        }
    }

    // ──────────────────────────────────────────────────────────────────
    // IDENTITY TAB — Held item, Nickname, Level, Friendship, Nature, Tera, Gender, Ball, Form
    // ──────────────────────────────────────────────────────────────────

    private fun renderIdentityTab(ctx: class_332, mx: Int, my: Int, px: Int, y: Int, pw: Int, data: ModViewerEditDataPayload) {
        val labelX = px + 8
        // Held item / nickname fields
        ctx.method_51433(field_22793, "Held:", labelX, y + 2, if (data.canEditHeldItem) 0x55BBFF else 0x666666, false)
        ctx.method_51433(field_22793, "[clear]", px + pw - 36, y + 2, if (data.canEditHeldItem) 0xFFAA33 else 0x666666, false)
        if (data.canEditHeldItem) {
            // The [clear] zone writes the literal "clear" into the field, and submitEdit turns
            // that (in any case) into CLEAR_TOKEN. The zone is 32 by 10 from y, covering the label
            // drawn at y + 2.
            hotZones.add(HotZone(px + pw - 36, y, 32, 10) { heldItemField?.method_1852("clear") })
        }
        ctx.method_51433(field_22793, "Nick:", labelX, y + 18, if (data.canEditNickname) 0x55BBFF else 0x666666, false)
        ctx.method_51433(field_22793, "[clear]", px + pw - 36, y + 18, if (data.canEditNickname) 0xFFAA33 else 0x666666, false)
        if (data.canEditNickname) {
            hotZones.add(HotZone(px + pw - 36, y + 16, 32, 10) { nicknameField?.method_1852("clear") })
        }

        val leftX = px + 8
        val rightX = px + pw / 2 + 4
        // Selectors start 38 pixels below the content top to clear the text fields at y and y +
        // 16.
        var ly = y + 38
        var ry = y + 38

        // Left col: Level, Friendship, Nature, Tera
        drawStepper(ctx, mx, my, leftX, ly, "Lvl", editLevel,
            changed = editLevel != data.currentLevel, canEdit = data.canEditLevel,
            onMinus = { editLevel = (editLevel - levelStep()).coerceIn(1, 100) },
            onPlus = { editLevel = (editLevel + levelStep()).coerceIn(1, 100) })
        ly += 13
        // Level steps by 1 or 10 within 1..100; friendship steps by 5 or 25 within 0..255. For
        // example, friendship 240 plus 25 clamps to 255.
        drawStepper(ctx, mx, my, leftX, ly, "Fri", editFriendship,
            changed = editFriendship != data.currentFriendship, canEdit = data.canEditFriendship,
            onMinus = { editFriendship = (editFriendship - friendStep()).coerceIn(0, 255) },
            onPlus = { editFriendship = (editFriendship + friendStep()).coerceIn(0, 255) })
        ly += 13
        ctx.method_51433(field_22793, "Nature:", leftX, ly, 0x55BBFF, false); ly += 10
        // Nature, tera, gender, ball and form compare case-insensitively, both for the highlight
        // here and in hasChanges and submitEdit.
        drawSelector(ctx, mx, my, leftX, ly, pw / 2 - 16, editNature,
            changed = !editNature.equals(data.currentNature, true), canEdit = data.canEditNature,
            onPrev = { editNature = cycle(data.legalNatures, editNature, -1) },
            onNext = { editNature = cycle(data.legalNatures, editNature, 1) })
        ly += 13
        ctx.method_51433(field_22793, "Tera:", leftX, ly, 0x55BBFF, false); ly += 10
        drawSelector(ctx, mx, my, leftX, ly, pw / 2 - 16, editTera,
            changed = !editTera.equals(data.currentTera, true), canEdit = data.canEditTera,
            onPrev = { editTera = cycle(data.legalTeras, editTera, -1) },
            onNext = { editTera = cycle(data.legalTeras, editTera, 1) })

        // Right col: Gender, Ball, Form
        if (data.possibleGenders.size > 1) {
            ctx.method_51433(field_22793, "Gender:", rightX, ry, 0x55BBFF, false); ry += 10
            // Shown only when more than one gender is possible. Otherwise editGender keeps its
            // seeded value, so no change is counted.
            drawSelector(ctx, mx, my, rightX, ry, pw / 2 - 16, editGender,
                changed = !editGender.equals(data.currentGender, true), canEdit = data.canEditGender,
                onPrev = { editGender = cycle(data.possibleGenders, editGender, -1) },
                onNext = { editGender = cycle(data.possibleGenders, editGender, 1) })
            ry += 13
        }
        ctx.method_51433(field_22793, "Ball:", rightX, ry, 0x55BBFF, false); ry += 10
        // Displays only the part after the first colon, so "a:b" shows "b", and text without a
        // colon shows whole. Cycling and comparison use the full string.
        drawSelector(ctx, mx, my, rightX, ry, pw / 2 - 16, editBall.substringAfter(":"),
            changed = !editBall.equals(data.currentBall, true), canEdit = data.canEditBall,
            onPrev = { editBall = cycle(data.legalBalls, editBall, -1) },
            onNext = { editBall = cycle(data.legalBalls, editBall, 1) })
        ry += 13
        // The form selector appears only when there are at least two legal forms.
        if (data.legalForms.size > 1) {
            ctx.method_51433(field_22793, "Form:", rightX, ry, 0x55BBFF, false); ry += 10
            drawSelector(ctx, mx, my, rightX, ry, pw / 2 - 16, editForm,
                changed = !editForm.equals(data.currentForm, true), canEdit = data.canEditForm,
                onPrev = { editForm = cycle(data.legalForms, editForm, -1) },
                onNext = { editForm = cycle(data.legalForms, editForm, 1) })
        }
    }

    // ──────────────────────────────────────────────────────────────────
    // BOTTOM BAR — ticket + notes + confirm/cancel
    // ──────────────────────────────────────────────────────────────────

    private fun renderBottomBar(ctx: class_332, mx: Int, my: Int, px: Int, py: Int, pw: Int, ph: Int, data: ModViewerEditDataPayload) {
        // Labels sit 2 pixels below the tops of the ticket and notes fields created in
        // method_25426. The confirm gate, buttons and status line follow.
        val labelX = px + 8
        ctx.method_51433(field_22793, "Ticket:", labelX, py + ph - 56, 0xAAAAAA, false)
        ctx.method_51433(field_22793, "Notes:", labelX, py + ph - 40, 0xAAAAAA, false)

        val notes = notesField?.method_1882() ?: ""
        val ticket = ticketField?.method_1882() ?: ""
        val changed = hasChanges(data)
        // Confirm needs three things: at least one permitted change, notes of 20 or more
        // characters, and a non-blank ticket when one is required. All are read from live field
        // text every frame.
        val canConfirm = changed && notes.length >= 20 && (!data.requireTicket || ticket.isNotBlank())

        if (!canConfirm) {
            // Reasons are checked in this order, so with no changes the notes count is not shown
            // even if the notes are short.
            val reason = when {
                !changed -> "No changes made"
                notes.length < 20 -> "Notes too short: ${notes.length}/20"
                else -> "Fill in ticket number"
            }
            val rw = field_22793.method_1727(reason)
            ctx.method_51433(field_22793, reason, px + (pw - rw) / 2, py + ph - 26,
                if (notes.length < 20 && changed) 0xFFAA33 else 0x888888, true)
        }

        val confirmW = 60; val cancelW = 60; val gap = 8
        // The two 60-wide buttons plus the 8-pixel gap span 128. With pw = 370 they start 121
        // pixels in, and Cancel starts at 189.
        val startX = px + (pw - (confirmW + cancelW + gap)) / 2
        val btnY = py + ph - 16

        val confirmColor = if (canConfirm) 0xFF2E7D32.toInt() else 0xFF444444.toInt()
        val confirmHover = canConfirm && mx in startX..(startX + confirmW) && my in btnY..(btnY + 12)
        ctx.method_25294(startX, btnY, startX + confirmW, btnY + 12, if (confirmHover) 0xFF388E3C.toInt() else confirmColor)
        ctx.method_51433(field_22793, "Confirm", startX + 8, btnY + 2, if (canConfirm) 0xFFFFFF else 0x888888, true)
        // The confirm zone is registered only when the gate passes, so clicks on the grey button
        // fall through to super.method_25402.
        if (canConfirm) hotZones.add(HotZone(startX, btnY, confirmW, 12) { submitEdit() })

        val cancelX = startX + confirmW + gap
        val cancelHover = mx in cancelX..(cancelX + cancelW) && my in btnY..(btnY + 12)
        ctx.method_25294(cancelX, btnY, cancelX + cancelW, btnY + 12, if (cancelHover) buttonHoverColor else buttonColor)
        ctx.method_51433(field_22793, "Cancel", cancelX + 10, btnY + 2, 0xFFFFFF, true)
        // Acts like the close X: a new ModViewerScreen opens and staged edits are dropped.
        hotZones.add(HotZone(cancelX, btnY, cancelW, 12) { field_22787?.method_1507(ModViewerScreen()) })

        // Status message (fading)
        val elapsed = System.currentTimeMillis() - statusStartTime
        // statusStartTime starts at 0 and statusTimerMs at 0, so remaining stays negative and
        // nothing shows until showStatusMessage is called.
        val remaining = statusTimerMs - elapsed
        if (remaining > 0 && statusText.isNotEmpty()) {
            val fadeMs = 1000L
            // Fades only in the last 1000 ms. For example, remaining = 500 gives alpha 500 * 255 /
            // 1000 = 127; anything above 1000 stays 255.
            val alpha = if (remaining < fadeMs) ((remaining * 255) / fadeMs).toInt().coerceIn(0, 255) else 255
            // Replaces the top byte of statusColor with the computed alpha.
            val color = (alpha shl 24) or (statusColor and 0xFFFFFF)
            val mw = field_22793.method_1727(statusText)
            ctx.method_51433(field_22793, statusText, px + (pw - mw) / 2, btnY - 22, color, true)
        }
    }

    // ── Widget helpers ───────────────────────────────────────────────

    private val hotZones = ArrayList<HotZone>()

    /**
     * Draws "<", the value and ">" across width w. When canEdit is false it draws only the grey
     * centred value and adds no zones, so the value cannot change.
     */
    private fun drawSelector(
        ctx: class_332, mx: Int, my: Int,
        x: Int, y: Int, w: Int, value: String,
        changed: Boolean, canEdit: Boolean,
        onPrev: () -> Unit, onNext: () -> Unit
    ) {
        // Values longer than 16 characters are cut for display only; the staged string keeps its
        // full length.
        val txt = value.take(16)
        val tw = field_22793.method_1727(txt)
        if (!canEdit) {
            ctx.method_51433(field_22793, txt, x + (w - tw) / 2, y, 0x666666, false)
            return
        }
        val prevHover = mx in x..(x + 8) && my in y..(y + 9)
        val nextHover = mx in (x + w - 8)..(x + w) && my in y..(y + 9)
        ctx.method_51433(field_22793, "<", x, y, if (prevHover) 0xFFFFFF else 0x888888, true)
        ctx.method_51433(field_22793, txt, x + (w - tw) / 2, y, if (changed) 0x55FF55 else 0xE0E0E0, true)
        ctx.method_51433(field_22793, ">", x + w - 8, y, if (nextHover) 0xFFFFFF else 0x888888, true)
        // The 9-by-11 zones start one pixel above the text line. The inclusive test in
        // method_25402 makes them effectively 10 by 12.
        hotZones.add(HotZone(x, y - 1, 9, 11, onPrev))
        hotZones.add(HotZone(x + w - 8, y - 1, 9, 11, onNext))
    }

    /**
     * Layout follows the label width: minus sits 2 pixels after the label, the value 8 after
     * minus, and plus 22 after the value's start, which leaves room for three digits.
     */
    private fun drawStepper(
        ctx: class_332, mx: Int, my: Int,
        x: Int, y: Int, label: String, value: Int,
        changed: Boolean, canEdit: Boolean,
        onMinus: () -> Unit, onPlus: () -> Unit
    ) {
        ctx.method_51433(field_22793, "$label:", x, y, 0xAAAAAA, false)
        val labelW = field_22793.method_1727("$label:")
        val minusX = x + labelW + 2
        val valX = minusX + 8
        val plusX = valX + 22
        if (!canEdit) {
            ctx.method_51433(field_22793, "$value", valX, y, 0x666666, false)
            return
        }
        val mHover = mx in minusX..(minusX + 8) && my in y..(y + 9)
        val pHover = mx in plusX..(plusX + 8) && my in y..(y + 9)
        ctx.method_51433(field_22793, "-", minusX, y, if (mHover) 0xFFFFFF else 0x888888, true)
        ctx.method_51433(field_22793, "$value", valX, y, if (changed) 0x55FF55 else 0xE0E0E0, true)
        ctx.method_51433(field_22793, "+", plusX, y, if (pHover) 0xFFFFFF else 0x888888, true)
        hotZones.add(HotZone(minusX, y - 1, 8, 11, onMinus))
        hotZones.add(HotZone(plusX, y - 1, 8, 11, onPlus))
    }

    /**
     * Fills a w-by-11 box. When disabled it uses a dark fill, shows no hover and registers no
     * zone.
     */
    private fun drawToggle(
        ctx: class_332, mx: Int, my: Int,
        x: Int, y: Int, w: Int, label: String,
        on: Boolean, changed: Boolean, canEdit: Boolean,
        onClick: () -> Unit
    ) {
        val color = if (!canEdit) 0xFF2A2A2A.toInt() else buttonColor
        val hover = canEdit && mx in x..(x + w) && my in y..(y + 11)
        ctx.method_25294(x, y, x + w, y + 11, if (hover) buttonHoverColor else color)
        // Text colour priority: disabled grey, then changed-and-on green, changed-and-off red,
        // unchanged-and-on yellow, unchanged-and-off grey.
        val textCol = when {
            !canEdit -> 0x666666
            changed && on -> 0x55FF55
            changed -> 0xFF5555
            on -> 0xFFFF55
            else -> 0xAAAAAA
        }
        ctx.method_51433(field_22793, label, x + 4, y + 2, textCol, true)
        if (canEdit) hotZones.add(HotZone(x, y, w, 11, onClick))
    }

    /**
     * A clickable rectangle and its action. Instances live in hotZones, which method_25394 empties
     * and the draw helpers refill every frame.
     */
    private class HotZone(val x: Int, val y: Int, val w: Int, val h: Int, val onClick: () -> Unit)

    /**
     * Tests zones in registration order and runs only the first match, returning true so super
     * never sees that click. With no match, the click goes to super's handling.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        for (z in hotZones) {
            if (mx in z.x..(z.x + z.w) && my in z.y..(z.y + z.h)) {
                z.onClick(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Widget visibility and editability follow on the next method_25394 frame, not here.
     */
    private fun switchTab(t: EditTab) {
        tab = t
        method_25395(null)
    }

    // ── Logic helpers ────────────────────────────────────────────────

    private fun cycle(list: List<String>, current: String, dir: Int): String {
        // An empty list leaves the value as it is.
        if (list.isEmpty()) return current
        // Matching ignores case. A value not in the list counts as index 0, so next gives the
        // second entry and previous gives the last.
        val idx = list.indexOfFirst { it.equals(current, true) }.let { if (it < 0) 0 else it }
        // Adds list.size before the second modulo because Kotlin % keeps the sign of the dividend:
        // idx 0, dir -1 and size 3 give (-1 % 3 + 3) % 3 = 2.
        return list[((idx + dir) % list.size + list.size) % list.size]
    }

    /**
     * The larger step applies when class_437.method_25442() is true: IVs 5 instead of 1, EVs 32
     * instead of 4, level 10 instead of 1, friendship 25 instead of 5.
     */
    private fun ivStep() = if (class_437.method_25442()) 5 else 1
    private fun evStep() = if (class_437.method_25442()) 32 else 4
    private fun levelStep() = if (class_437.method_25442()) 10 else 1
    private fun friendStep() = if (class_437.method_25442()) 25 else 5

    /**
     * Returns true at the first permitted field that differs. Fields without permission are
     * ignored even if their staged values differ. The held item is compared trimmed; the nickname
     * is compared as typed.
     */
    private fun hasChanges(data: ModViewerEditDataPayload): Boolean {
        if (data.canEditAbility && editAbility != data.currentAbility) return true
        if (data.canEditShiny && editShiny != data.currentShiny) return true
        if (data.canEditIVs && !editIVs.contentEquals(data.currentIVs)) return true
        if (data.canEditEVs && !editEVs.contentEquals(data.currentEVs)) return true
        if (data.canEditHyperIVs && !editHyperIVs.contentEquals(data.currentHyperIVs)) return true
        // Blank staged move slots never count as changes.
        if (data.canEditMoves && (0..3).any { editMoves[it].isNotBlank() && editMoves[it] != (data.currentMoves.getOrElse(it) { "" }) }) return true
        if (data.canEditHeldItem && (heldItemField?.method_1882()?.trim() ?: "") != data.currentHeldItem) return true
        if (data.canEditNickname && (nicknameField?.method_1882() ?: "") != data.currentNickname) return true
        if (data.canEditNature && !editNature.equals(data.currentNature, true)) return true
        if (data.canEditTera && !editTera.equals(data.currentTera, true)) return true
        if (data.canEditGender && !editGender.equals(data.currentGender, true)) return true
        if (data.canEditBall && !editBall.equals(data.currentBall, true)) return true
        if (data.canEditForm && !editForm.equals(data.currentForm, true)) return true
        if (data.canEditLevel && editLevel != data.currentLevel) return true
        if (data.canEditFriendship && editFriendship != data.currentFriendship) return true
        return false
    }

    /**
     * Builds a payload in which every unchanged or unpermitted field carries a sentinel: -1 for
     * numbers, "" for strings. It neither closes the screen nor resets staged state.
     */
    private fun submitEdit() {
        val data = ModViewerCache.editData ?: return
        val CLEAR = ModViewerApplyEditPayload.CLEAR_TOKEN

        // -1 marks an unchanged stat, so changing only Atk sends [-1, value, -1, -1, -1, -1].
        val ivPayload = IntArray(6) { i -> if (data.canEditIVs && editIVs[i] != data.currentIVs[i]) editIVs[i] else -1 }
        val evPayload = IntArray(6) { i -> if (data.canEditEVs && editEVs[i] != data.currentEVs[i]) editEVs[i] else -1 }
        // Hyper training: -1 = unchanged, -2 = turn off, 0-31 = set
        val hyperPayload = IntArray(6) { i -> when {
            !data.canEditHyperIVs -> -1
            editHyperIVs[i] == data.currentHyperIVs[i] -> -1
            // A staged -1 that differs from the current value means training was turned off. That
            // is sent as -2 to keep it apart from -1, which means unchanged.
            editHyperIVs[i] < 0 -> -2
            else -> editHyperIVs[i]
        }}
        // Three states: 1 for on, 0 for off, -1 for unchanged.
        val shinyPayload = if (data.canEditShiny && editShiny != data.currentShiny) if (editShiny) 1 else 0 else -1
        val abilityPayload = if (data.canEditAbility && editAbility != data.currentAbility) editAbility else ""
        val movesPayload = (0..3).map { i -> val orig = data.currentMoves.getOrElse(i) { "" }; if (data.canEditMoves && editMoves[i].isNotBlank() && editMoves[i] != orig) editMoves[i] else "" }

        val heldText = heldItemField?.method_1882()?.trim() ?: ""
        val heldPayload = if (data.canEditHeldItem && heldText != data.currentHeldItem)
            // Empty text, "clear" or "none" (in any case) becomes CLEAR; any other item text is
            // sent lowercased. Because the text is trimmed, whitespace alone counts as empty.
            if (heldText.isEmpty() || heldText.equals("clear", true) || heldText.equals("none", true)) CLEAR else heldText.lowercase()
        else ""
        val nickText = nicknameField?.method_1882() ?: ""
        val nickPayload = if (data.canEditNickname && nickText != data.currentNickname)
            // The nickname accepts "clear" but not "none" as a clear request. It is sent with its
            // original case and spacing, untrimmed.
            if (nickText.isEmpty() || nickText.equals("clear", true)) CLEAR else nickText
        else ""

        // Ticket and notes are sent as typed, without trimming. The 20-character and ticket checks
        // live only in renderBottomBar's gate on the Confirm zone.
        val payload = ModViewerApplyEditPayload(
            targetPlayerUuid = ModViewerCache.targetPlayerUuid,
            pokemonUuid = data.pokemonUuid,
            ticketRef = ticketField?.method_1882() ?: "",
            notes = notesField?.method_1882() ?: "",
            newAbility = abilityPayload,
            newShiny = shinyPayload,
            newIVs = ivPayload,
            newEVs = evPayload,
            newHyperIVs = hyperPayload,
            newMoves = movesPayload,
            newHeldItem = heldPayload,
            newNature = if (data.canEditNature && !editNature.equals(data.currentNature, true)) editNature else "",
            newTera = if (data.canEditTera && !editTera.equals(data.currentTera, true)) editTera else "",
            newNickname = nickPayload,
            newLevel = if (data.canEditLevel && editLevel != data.currentLevel) editLevel else -1,
            newGender = if (data.canEditGender && !editGender.equals(data.currentGender, true)) editGender else "",
            newFriendship = if (data.canEditFriendship && editFriendship != data.currentFriendship) editFriendship else -1,
            newBall = if (data.canEditBall && !editBall.equals(data.currentBall, true)) editBall else "",
            newForm = if (data.canEditForm && !editForm.equals(data.currentForm, true)) editForm else "",
        )

        // When the channel cannot send, only a log warning is written; this method shows nothing
        // on screen.
        if (ClientPlayNetworking.canSend(ModViewerApplyEditPayload.ID)) {
            ClientPlayNetworking.send(payload)
        } else {
            logger.warn("Cannot send edit payload - channel unavailable")
        }
    }

    override fun method_25421(): Boolean = false
}
