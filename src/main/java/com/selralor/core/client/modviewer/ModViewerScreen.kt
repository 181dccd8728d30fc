/*
 * Draws a moderator's view of another player's Pokémon party and PC boxes, and turns clicks into
 * network requests back to the server. The data comes from ModViewerCache, which holds the target
 * player, the party list, the current box contents and the selected Pokémon, and the selection is
 * written back there. Each frame the render methods lay out the panel from the current window
 * size. The click handlers repeat the same layout arithmetic to find what was hit, so any change
 * to positions or sizes has to be made in both places. Actions are sent as strings in
 * ModViewerActionPayload, and a Release needs a second confirming click before anything is sent.
 */
package com.selralor.core.client.modviewer

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

import org.joml.Quaternionf
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class ModViewerScreen : class_437(class_2561.method_43470("Mod Tools")) {

    private val logger: Logger = LoggerFactory.getLogger("ModViewerScreen")

    @Environment(EnvType.CLIENT)
    private enum class Tab { PARTY, PC }

    /**
     * Chooses which content area is drawn and which click handler runs, and it also decides
     * whether Heal and Give appear among the action buttons.
     */
    private var currentTab: Tab = Tab.PARTY
    /**
     * Y rotation of the detail model, in degrees. Dragging changes it, and selecting a slot resets
     * it to 35, which matches the fixed portrait angle.
     */
    private var modelRotationY = 35f
    private var statusText = ""
    private var statusColor = 0xFFFFFF
    /**
     * The status message shows while the time since statusStartTime is less than this duration.
     */
    private var statusTimerMs = 0L
    private var statusStartTime = 0L
    /**
     * When true, the button row shows the Yes/No prompt instead of the actions. Every tab change,
     * slot selection and init clears it, so a stale prompt cannot release a different Pokémon.
     */
    private var confirmingRelease = false
    /**
     * One quaternion reused for every detail draw. JOML's rotationXYZ overwrites it, so no object
     * is allocated per frame.
     */
    private val detailRotation = Quaternionf()

    private val bgColor = 0xCC1A1A2E.toInt()
    private val panelColor = 0xCC16213E.toInt()
    private val accentColor = 0xFF0F3460.toInt()
    private val selectedColor = 0xFF533483.toInt()
    private val buttonColor = 0xFF0F3460.toInt()
    private val buttonHoverColor = 0xFF1A5276.toInt()
    private val textColor = 0xE0E0E0
    private val headerColor = 0xFFD4A017.toInt()
    /**
     * Colours are 0xAARRGGBB values converted to Int. The six entries are indexed in parallel with
     * statNames.
     */
    private val statColors = intArrayOf(0xFF55FF55.toInt(), 0xFFFF5555.toInt(), 0xFFFFAA00.toInt(), 0xFF5555FF.toInt(), 0xFF55FF55.toInt(), 0xFFFF55FF.toInt())
    private val statNames = arrayOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")
    private val partySlotSize = 48
    private val partySlotGap = 4
    private val pcSlotSize = 20
    private val pcSlotGap = 2

    /**
     * Worked example: a 400 px wide window gives 264, which is clamped up to 280, so panelX is
     * (400-280)/2 = 60. These getters recompute on every access, so render and click handling
     * always see the current window size.
     */
    private val panelW get() = (field_22789 * 0.66).toInt().coerceIn(280, 360)
    private val panelH get() = (field_22790 * 0.75).toInt().coerceIn(190, 240)
    private val panelX get() = (field_22789 - panelW) / 2
    private val panelY get() = (field_22790 - panelH) / 2

    override fun method_25421(): Boolean = false

    /**
     * Clears any pending release prompt whenever the screen initialises, for example after a
     * resize.
     */
    override fun method_25426() { super.method_25426(); confirmingRelease = false }

    fun switchToParty() { currentTab = Tab.PARTY; confirmingRelease = false }
    fun refreshPCView() { currentTab = Tab.PC; confirmingRelease = false }

    fun showStatusMessage(message: String, success: Boolean) {
        statusText = message
        // Stored without alpha. renderStatusMessage adds the alpha channel while it fades.
        statusColor = if (success) 0x55FF55 else 0xFF5555
        statusTimerMs = 3000L
        statusStartTime = System.currentTimeMillis()
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dims the whole screen first, then draws the panel body and a 2 px accent strip along its
        // top edge.
        context.method_25294(0, 0, field_22789, field_22790, 0x88000000.toInt())
        // The layout getters are read once into locals so that every sub-render in this frame uses
        // the same numbers.
        val pw = panelW; val ph = panelH; val px = panelX; val py = panelY
        context.method_25294(px, py, px + pw, py + ph, bgColor)
        context.method_25294(px, py, px + pw, py + 2, accentColor)
        renderHeader(context, px, py, pw, mouseX, mouseY)
        renderTabs(context, px, py + 14, pw, mouseX, mouseY)
        // Header and tabs take the top 28 px. The status line sits 10 px above the panel bottom
        // and is drawn last, so it appears over the content.
        val contentY = py + 28
        val contentH = ph - 28
        when (currentTab) {
            Tab.PARTY -> renderPartyTab(context, px, contentY, pw, contentH, mouseX, mouseY, delta)
            Tab.PC -> renderPCTab(context, px, contentY, pw, contentH, mouseX, mouseY, delta)
        }
        renderStatusMessage(context, px, py + ph - 10, pw)
    }

    private fun renderHeader(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        val title = "Mod Tools - ${ModViewerCache.targetPlayerName}"
        context.method_51433(field_22793, title, x + 4, y + 3, headerColor, true)
        val closeX = x + w - 12
        // Inclusive ranges. The same 10×10 box is tested in method_25402 to close the screen.
        val hovered = mouseX in closeX..(closeX + 10) && mouseY in (y + 2)..(y + 12)
        context.method_51433(field_22793, "X", closeX, y + 3, if (hovered) 0xFF5555 else 0xAAAAAA, true)
    }

    private fun renderTabs(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        val tabW = 40
        val partyActive = currentTab == Tab.PARTY
        val pcActive = currentTab == Tab.PC
        context.method_25294(x + 4, y, x + 4 + tabW, y + 12, if (partyActive) selectedColor else panelColor)
        context.method_51433(field_22793, "PARTY", x + 8, y + 2, if (partyActive) 0xFFFFFF else 0x888888, true)
        context.method_25294(x + 48, y, x + 48 + tabW, y + 12, if (pcActive) selectedColor else panelColor)
        context.method_51433(field_22793, "PC", x + 60, y + 2, if (pcActive) 0xFFFFFF else 0x888888, true)
        if (currentTab == Tab.PC) {
            // The arrows sit 100 px in from the right edge. "<" is at navX, the label at navX+32
            // and ">" at navX+66, the same offsets used by the click handler.
            val navX = x + w - 100
            // currentBoxIndex is zero-based, so index 0 is shown as "Box 1".
            val boxLabel = "Box ${ModViewerCache.currentBoxIndex + 1}"
            context.method_51433(field_22793, boxLabel, navX + 32, y + 2, textColor, true)
            // Each arrow is only drawn when moving that way stays within 0..totalBoxes-1. The
            // click handler applies the same bounds.
            if (ModViewerCache.currentBoxIndex > 0) {
                val prevHover = mouseX in navX..(navX + 10) && mouseY in y..(y + 12)
                context.method_51433(field_22793, "<", navX + 2, y + 2, if (prevHover) 0xFFFFFF else 0x888888, true)
            }
            if (ModViewerCache.currentBoxIndex < ModViewerCache.totalBoxes - 1) {
                val nextX = navX + 66
                val nextHover = mouseX in nextX..(nextX + 10) && mouseY in y..(y + 12)
                context.method_51433(field_22793, ">", nextX, y + 2, if (nextHover) 0xFFFFFF else 0x888888, true)
            }
        }
    }

    private fun renderPartyTab(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        // Six 48 px slots with 4 px gaps take 308 px, centred in the panel. With panelW 360 the
        // row starts 26 px in from the panel edge.
        val totalSlotsW = 6 * partySlotSize + 5 * partySlotGap
        val startX = x + (w - totalSlotsW) / 2
        val slotY = y + 2
        for (i in 0 until 6) {
            val slotX = startX + i * (partySlotSize + partySlotGap)
            val pokemon = ModViewerCache.partyPokemon.getOrNull(i)
            // Selection is matched by pokemonUuid rather than by index, so it survives reordering
            // and works across the party and PC lists.
            val isSelected = pokemon != null && ModViewerCache.selectedPokemon?.pokemonUuid == pokemon.pokemonUuid
            val hovered = mouseX in slotX..(slotX + partySlotSize) && mouseY in slotY..(slotY + partySlotSize)
            val slotBg = when { isSelected -> selectedColor; hovered && pokemon != null -> buttonHoverColor; else -> panelColor }
            context.method_25294(slotX, slotY, slotX + partySlotSize, slotY + partySlotSize, slotBg)
            if (pokemon != null) {
                renderPokemonPortrait(context, slotX, slotY, partySlotSize, pokemon, delta)
                context.method_51433(field_22793, "Lv${pokemon.level}", slotX + 2, slotY + partySlotSize - 9, 0xAAAAAA, true)
                if (pokemon.shiny) context.method_51433(field_22793, "\u2726", slotX + partySlotSize - 8, slotY + 1, 0xFFFF55, true)
            }
        }
        val detailY = slotY + partySlotSize + 4
        val btnH = 14
        // The detail area gets the height left between the slot row and the 14 px button row. It
        // is skipped entirely if 20 px or less remain.
        val detailH = h - (detailY - y) - btnH - 4
        if (detailH > 20) renderDetailPanel(context, x + 4, detailY, w - 8, detailH, mouseX, mouseY, delta)
        renderActionButtons(context, x + 4, y + h - btnH, w - 8, mouseX, mouseY)
    }

    private fun renderPCTab(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        val cols = 6; val rows = 5
        // The 6×5 grid of 20 px slots with 2 px gaps is 130×108 px. It shows 30 entries, and a
        // missing index in pcBoxPokemon is drawn as an empty slot.
        val gridW = cols * pcSlotSize + (cols - 1) * pcSlotGap
        val gridH = rows * pcSlotSize + (rows - 1) * pcSlotGap
        val gridX = x + 4; val gridY = y + 2
        for (i in 0 until 30) {
            val row = i / cols; val col = i % cols
            val slotX = gridX + col * (pcSlotSize + pcSlotGap)
            val slotY = gridY + row * (pcSlotSize + pcSlotGap)
            val pokemon = ModViewerCache.pcBoxPokemon.getOrNull(i)
            val isSelected = pokemon != null && ModViewerCache.selectedPokemon?.pokemonUuid == pokemon.pokemonUuid
            val hovered = mouseX in slotX..(slotX + pcSlotSize) && mouseY in slotY..(slotY + pcSlotSize)
            val slotBg = when { isSelected -> selectedColor; hovered && pokemon != null -> buttonHoverColor; else -> panelColor }
            context.method_25294(slotX, slotY, slotX + pcSlotSize, slotY + pcSlotSize, slotBg)
            if (pokemon != null) {
                renderPokemonPortrait(context, slotX, slotY, pcSlotSize, pokemon, delta)
                if (pokemon.shiny) context.method_51433(field_22793, "\u2726", slotX + pcSlotSize - 7, slotY, 0xFFFF55, false)
            }
        }
        // The compact detail panel fills the space right of the grid. With w 280 it starts 140 px
        // in and is 136 px wide.
        val detailX = gridX + gridW + 6
        val detailW = x + w - detailX - 4
        val btnH = 14
        val detailH = h - 4 - btnH - 4
        // Drawn only when it is wider than 60 px and taller than 20 px.
        if (detailW > 60 && detailH > 20) renderDetailPanelCompact(context, detailX, gridY, detailW, detailH, mouseX, mouseY, delta)
        renderActionButtons(context, x + 4, y + h - btnH, w - 8, mouseX, mouseY)
    }

    private fun renderPokemonPortrait(context: class_332, x: Int, y: Int, size: Int, data: PokemonViewData, delta: Float) {
        // The "slot" prefix gives grid portraits their own cache entry, separate from the "detail"
        // entry for the same Pokémon.
        val entry = portraitEntryFor("slot", data)
        // Nothing is drawn when the species id did not produce an identifier.
        val identifier = entry.identifier ?: return
        entry.state.currentAspects = entry.aspects
        // Models are sized for a 25 px box, so a 48 px party slot scales by 1.92 and a 20 px PC
        // slot by 0.8.
        val scaleFactor = size / 25f
        // The push here is matched by the pop in finally, so the matrix stack stays balanced even
        // when drawing throws.
        context.method_51448().method_22903()
        try {
            context.method_51448().method_22904((x + size / 2).toDouble(), y + size * 0.45, 0.0)
            context.method_51448().method_22905(scaleFactor, scaleFactor, 1.0f)
            drawProfilePokemon(identifier, context.method_51448(), PORTRAIT_ROTATION, state = entry.state, partialTicks = delta, scale = 4.5f)
        } catch (e: Exception) { logger.debug("Failed to render portrait for ${data.species}: ${e.message}") }
        finally { context.method_51448().method_22909() }
    }

    private fun renderDetailPanel(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        val selected = ModViewerCache.selectedPokemon ?: return
        context.method_25294(x, y, x + w, y + h, panelColor)
        // The model square is the panel height, capped at 70 px, and the text column starts 10 px
        // to its right.
        val modelSize = h.coerceAtMost(70)
        renderDetailModel(context, x + 4, y, modelSize, selected, delta)
        val textX = x + modelSize + 10
        renderDetailText(context, textX, y + 2, x + w - textX - 2, h - 4, selected)
    }

    private fun renderDetailPanelCompact(context: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, delta: Float) {
        val selected = ModViewerCache.selectedPokemon ?: return
        context.method_25294(x, y, x + w, y + h, panelColor)
        // The model takes at most a third of the height, up to 40 px, and is centred horizontally
        // with the text below it.
        val modelSize = 40.coerceAtMost(h / 3)
        renderDetailModel(context, x + (w - modelSize) / 2, y, modelSize, selected, delta)
        renderDetailText(context, x + 3, y + modelSize + 2, w - 6, h - modelSize - 4, selected)
    }

    private fun renderDetailModel(context: class_332, x: Int, y: Int, size: Int, selected: PokemonViewData, delta: Float) {
        val entry = portraitEntryFor("detail", selected)
        val identifier = entry.identifier ?: return
        // Aspects are reapplied to the shared state before every draw.
        entry.state.currentAspects = entry.aspects
        context.method_51448().method_22903()
        try {
            context.method_51448().method_22904((x + size / 2).toDouble(), y + size * 0.45, 0.0)
            val detailScale = size / 25f
            context.method_51448().method_22905(detailScale, detailScale, 1.0f)
            // The detail model follows the drag rotation
            drawProfilePokemon(identifier, context.method_51448(), detailRotation.rotationXYZ(Math.toRadians(13.0).toFloat(), Math.toRadians(modelRotationY.toDouble()).toFloat(), 0.0f), state = entry.state, partialTicks = delta, scale = 4.5f)
        } catch (e: Exception) { logger.debug("Failed to render detail model for ${selected.species}: ${e.message}") }
        finally { context.method_51448().method_22909() }
    }

    /**
     * ty moves down one line at a time. Each optional line is drawn only while ty is still inside
     * the area, so a short panel simply cuts off the lower lines.
     */
    private fun renderDetailText(context: class_332, x: Int, y: Int, w: Int, h: Int, selected: PokemonViewData) {
        var ty = y
        val gender = selected.gender
        val genderIcon = if (gender == "male") "\u2642" else if (gender == "female") "\u2640" else ""
        val genderColor = if (gender == "male") 0x5555FF else if (gender == "female") 0xFF5555 else 0xAAAAAA
        val nameText = selected.displayName + if (selected.shiny) " \u2726" else ""
        context.method_51433(field_22793, nameText, x, ty, headerColor, true)
        // The gender icon and the level follow the measured name width. The level moves 10 px
        // further right when an icon is present.
        val afterName = x + field_22793.method_1727(nameText) + 3
        if (genderIcon.isNotEmpty()) context.method_51433(field_22793, genderIcon, afterName, ty, genderColor, true)
        context.method_51433(field_22793, "Lv${selected.level}", afterName + if (genderIcon.isNotEmpty()) 10 else 0, ty, 0xAAAAAA, true)
        ty += 10
        if (ty >= y + h) return
        context.method_51433(field_22793, "Type: ${selected.types}", x, ty, 0x55BBFF, false)
        ty += 9
        if (selected.locked && ty < y + h) { context.method_51433(field_22793, "\u26A0 Protected species", x, ty, 0xFFAA33, false); ty += 9 }
        if (selected.form.isNotEmpty() && selected.form != "Normal" && ty < y + h) { context.method_51433(field_22793, "Form: ${selected.form}", x, ty, 0xFFAA55, false); ty += 9 }
        if (ty < y + h) { context.method_51433(field_22793, "Abl: ${selected.ability}", x, ty, 0x55FF55, false); ty += 9 }
        if (ty < y + h) { context.method_51433(field_22793, "Nat: ${selected.nature}", x, ty, 0xFF55FF, false); ty += 9 }
        if (selected.heldItem.isNotEmpty() && ty < y + h) { context.method_51433(field_22793, "Held: ${selected.heldItem}", x, ty, 0xFFFF55, false); ty += 9 }
        // IV bars in two columns of three stats each
        if (ty + 27 < y + h) {
            // The IV block needs more than 27 px of room. Each bar is half the width less 8,
            // capped at 55 px, and the second column starts barW+30 px to the right.
            val barW = ((w - 8) / 2).coerceAtMost(55)
            for (i in 0 until 6) {
                val col = i / 3; val row = i % 3
                val bx = x + col * (barW + 30); val by = ty + row * 9
                // A missing IV entry counts as 0.
                val iv = selected.ivs.getOrElse(i) { 0 }
                val isHyper = selected.hyperTrainedIvs.getOrElse(i) { 0 } != 0
                // Fill is proportional to the IV out of 31. For example, IV 15 with a 55 px bar
                // gives 55*15/31 = 26.6, so 26 px.
                val fillW = (barW * iv / 31f).toInt()
                context.method_51433(field_22793, statNames[i], bx, by, 0xAAAAAA, false)
                val lw = field_22793.method_1727(statNames[i] + " ")
                context.method_25294(bx + lw, by + 1, bx + lw + barW, by + 7, 0xFF333333.toInt())
                context.method_25294(bx + lw, by + 1, bx + lw + fillW, by + 7, statColors[i])
                // A non-zero hyperTrainedIvs entry makes the value gold.
                val valueColor = if (isHyper) 0xFFD700 else 0xCCCCCC
                context.method_51433(field_22793, "$iv", bx + lw + barW + 2, by, valueColor, false)
            }
            ty += 29
        }
        if (ty + 9 < y + h) {
            context.method_51433(field_22793, "Moves:", x, ty, 0xCCCCCC, false); ty += 9
            // Each move needs 8 px. Moves that do not fit are silently dropped.
            for (move in selected.moves) { if (ty + 8 < y + h) { context.method_51433(field_22793, "  $move", x, ty, 0x999999, false); ty += 8 } }
        }
    }

    private fun renderActionButtons(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        if (confirmingRelease) { renderReleaseConfirmation(context, x, y, w, mouseX, mouseY); return }
        val selected = ModViewerCache.selectedPokemon
        // Whether the selection is in the party is read from its location string. It chooses
        // between the "To PC" and "To Party" buttons.
        val inParty = selected != null && selected.location.startsWith("Party")
        // The list built here must match the one in handleActionClick in order and count, or
        // clicks will hit a different action than the one drawn.
        data class ActionBtn(val label: String, val action: String, val color: Int = buttonColor)
        val buttons = mutableListOf<ActionBtn>()
        if (currentTab == Tab.PARTY) buttons.add(ActionBtn("Heal", "HEAL_ALL"))
        if (selected != null) {
            buttons.add(ActionBtn("Edit", "OPEN_EDIT"))
            buttons.add(ActionBtn("Take", "TAKE"))
            if (inParty) buttons.add(ActionBtn("To PC", "MOVE_TO_PC"))
            else buttons.add(ActionBtn("To Party", "MOVE_TO_PARTY"))
            buttons.add(ActionBtn("Release", "RELEASE", 0xFFAA3333.toInt()))
        }
        if (currentTab == Tab.PARTY) buttons.add(ActionBtn("Give", "OPEN_GIVE"))
        if (buttons.isEmpty()) return
        // Buttons share the width with 3 px gaps, each capped at 52 px. Six buttons in w 272 give
        // (272-15)/6 = 42 px each, a total of 267, starting 2 px in.
        val btnW = ((w - (buttons.size - 1) * 3) / buttons.size).coerceAtMost(52)
        val totalW = buttons.size * btnW + (buttons.size - 1) * 3
        val startX = x + (w - totalW) / 2
        for ((i, btn) in buttons.withIndex()) {
            val bx = startX + i * (btnW + 3)
            val hovered = mouseX in bx..(bx + btnW) && mouseY in y..(y + 12)
            context.method_25294(bx, y, bx + btnW, y + 12, if (hovered) buttonHoverColor else btn.color)
            val labelW = field_22793.method_1727(btn.label)
            context.method_51433(field_22793, btn.label, bx + (btnW - labelW) / 2, y + 2, 0xFFFFFF, true)
        }
    }

    private fun renderReleaseConfirmation(context: class_332, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int) {
        val selected = ModViewerCache.selectedPokemon ?: return
        context.method_51433(field_22793, "Release ${selected.displayName}?", x + 4, y + 2, 0xFF5555, true)
        // The Yes and No boxes are 36 px wide and sit either side of the centre.
        // handleReleaseConfirmClick uses the same offsets.
        val confirmX = x + w / 2 - 45; val cancelX = x + w / 2 + 5; val btnW = 36
        val confirmHover = mouseX in confirmX..(confirmX + btnW) && mouseY in y..(y + 12)
        val cancelHover = mouseX in cancelX..(cancelX + btnW) && mouseY in y..(y + 12)
        context.method_25294(confirmX, y, confirmX + btnW, y + 12, if (confirmHover) 0xFFAA3333.toInt() else 0xFF882222.toInt())
        context.method_51433(field_22793, "Yes", confirmX + 10, y + 2, 0xFFFFFF, true)
        context.method_25294(cancelX, y, cancelX + btnW, y + 12, if (cancelHover) buttonHoverColor else buttonColor)
        context.method_51433(field_22793, "No", cancelX + 12, y + 2, 0xFFFFFF, true)
    }

    private fun renderStatusMessage(context: class_332, x: Int, y: Int, w: Int) {
        if (statusText.isEmpty()) return
        // Remaining time is measured against the wall clock, so the message expires even if no
        // frames are drawn in between.
        val remaining = statusTimerMs - (System.currentTimeMillis() - statusStartTime)
        if (remaining <= 0) return
        // Fade out during the last second
        val fadeMs = 1000L
        // Linear fade over the last 1000 ms. For example, 500 ms remaining gives alpha
        // 500*255/1000 = 127.
        val alpha = if (remaining < fadeMs) (remaining * 255 / fadeMs).toInt().coerceIn(0, 255) else 255
        val color = (alpha shl 24) or (statusColor and 0xFFFFFF)
        val textW = field_22793.method_1727(statusText)
        context.method_51433(field_22793, statusText, x + (w - textW) / 2, y, color, true)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        val pw = panelW; val ph = panelH; val px = panelX; val py = panelY
        val closeX = px + pw - 12
        // Checked first, so a click on X closes the screen and nothing else runs.
        if (mx in closeX..(closeX + 10) && my in (py + 2)..(py + 12)) { method_25419(); return true }
        val tabY = py + 14
        if (my in tabY..(tabY + 12)) {
            // Switching to the party tab selects the first party member, or nothing when the party
            // is empty.
            if (mx in (px + 4)..(px + 44)) { currentTab = Tab.PARTY; ModViewerCache.selectedPokemon = ModViewerCache.partyPokemon.firstOrNull(); confirmingRelease = false; return true }
            // Switching to PC asks the server for the current box. The contents shown change only
            // once the cache is updated from elsewhere.
            if (mx in (px + 48)..(px + 88)) { currentTab = Tab.PC; confirmingRelease = false; requestPCBox(ModViewerCache.currentBoxIndex); return true }
            if (currentTab == Tab.PC) {
                val navX = px + pw - 100
                if (mx in navX..(navX + 10) && ModViewerCache.currentBoxIndex > 0) { requestPCBox(ModViewerCache.currentBoxIndex - 1); return true }
                val nextX = navX + 66
                if (mx in nextX..(nextX + 10) && ModViewerCache.currentBoxIndex < ModViewerCache.totalBoxes - 1) { requestPCBox(ModViewerCache.currentBoxIndex + 1); return true }
            }
        }
        val contentY = py + 28; val contentH = ph - 28
        // Slot handlers only act when the click falls inside a slot, so a click in the button row
        // does not change the selection.
        if (currentTab == Tab.PARTY) handlePartySlotClick(mx, my, px, pw, contentY)
        else handlePCSlotClick(mx, my, px, contentY)
        val buttonY = py + ph - 14
        // Only the 12 px band of the button row reaches the action handler. The event is then
        // always passed on to super.
        if (my in buttonY..(buttonY + 12)) handleActionClick(mx, px + 4, pw - 8, buttonY)
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Only left-button drags are handled: each pixel of horizontal movement turns the model by
        // 2 degrees, and % keeps the angle within ±360.
        if (button == 0) { modelRotationY = (modelRotationY + deltaX.toFloat() * 2.0f) % 360f; return true }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }

    private fun handlePartySlotClick(mx: Int, my: Int, panelX: Int, panelW: Int, contentY: Int) {
        val totalSlotsW = 6 * partySlotSize + 5 * partySlotGap
        val startX = panelX + (panelW - totalSlotsW) / 2
        val slotY = contentY + 2
        for (i in 0 until 6) {
            val sx = startX + i * (partySlotSize + partySlotGap)
            if (mx in sx..(sx + partySlotSize) && my in slotY..(slotY + partySlotSize)) {
                // Clicking an empty slot changes nothing. Clicking a filled one selects it, resets
                // the rotation and cancels a pending release.
                ModViewerCache.partyPokemon.getOrNull(i)?.let { ModViewerCache.selectedPokemon = it; modelRotationY = 35f; confirmingRelease = false }
                return
            }
        }
    }

    private fun handlePCSlotClick(mx: Int, my: Int, panelX: Int, contentY: Int) {
        val gridX = panelX + 4; val gridY = contentY + 2
        for (i in 0 until 30) {
            val row = i / 6; val col = i % 6
            val sx = gridX + col * (pcSlotSize + pcSlotGap)
            val sy = gridY + row * (pcSlotSize + pcSlotGap)
            if (mx in sx..(sx + pcSlotSize) && my in sy..(sy + pcSlotSize)) {
                ModViewerCache.pcBoxPokemon.getOrNull(i)?.let { ModViewerCache.selectedPokemon = it; modelRotationY = 35f; confirmingRelease = false }
                return
            }
        }
    }

    /**
     * x and w must match what renderActionButtons received (panel x + 4 and width − 8) so the
     * computed button positions line up.
     */
    private fun handleActionClick(mx: Int, x: Int, w: Int, y: Int) {
        if (confirmingRelease) { handleReleaseConfirmClick(mx, x, w); return }
        val selected = ModViewerCache.selectedPokemon
        val inParty = selected != null && selected.location.startsWith("Party")
        data class ActionBtn(val label: String, val action: String)
        val buttons = mutableListOf<ActionBtn>()
        if (currentTab == Tab.PARTY) buttons.add(ActionBtn("Heal", "HEAL_ALL"))
        if (selected != null) {
            buttons.add(ActionBtn("Edit", "OPEN_EDIT"))
            buttons.add(ActionBtn("Take", "TAKE"))
            if (inParty) buttons.add(ActionBtn("To PC", "MOVE_TO_PC"))
            else buttons.add(ActionBtn("To Party", "MOVE_TO_PARTY"))
            buttons.add(ActionBtn("Release", "RELEASE"))
        }
        if (currentTab == Tab.PARTY) buttons.add(ActionBtn("Give", "OPEN_GIVE"))
        if (buttons.isEmpty()) return
        val btnW = ((w - (buttons.size - 1) * 3) / buttons.size).coerceAtMost(52)
        val totalW = buttons.size * btnW + (buttons.size - 1) * 3
        val startX = x + (w - totalW) / 2
        for ((i, btn) in buttons.withIndex()) {
            val bx = startX + i * (btnW + 3)
            // Hit ranges include both ends, but the 3 px gaps keep neighbouring buttons from
            // overlapping, so at most one matches.
            if (mx in bx..(bx + btnW)) {
                // Release asks for confirmation before anything is sent
                if (btn.action == "RELEASE") { confirmingRelease = true; continue }
                sendAction(btn.action)
            }
        }
    }

    private fun handleReleaseConfirmClick(mx: Int, x: Int, w: Int) {
        val confirmX = x + w / 2 - 45; val cancelX = x + w / 2 + 5; val btnW = 36
        when {
            // Only this branch sends RELEASE. A click outside both boxes leaves the prompt open.
            mx in confirmX..(confirmX + btnW) -> { sendAction("RELEASE"); confirmingRelease = false }
            mx in cancelX..(cancelX + btnW) -> { confirmingRelease = false }
        }
    }

    private fun sendAction(action: String) {
        val targetUuid = ModViewerCache.targetPlayerUuid
        // Actions that do not need a Pokémon, such as HEAL_ALL and OPEN_GIVE, are sent with an
        // empty UUID when nothing is selected.
        val pokemonUuid = ModViewerCache.selectedPokemon?.pokemonUuid ?: ""
        // If the payload cannot be sent, the action is dropped without any message to the user.
        if (ClientPlayNetworking.canSend(ModViewerActionPayload.ID)) {
            ClientPlayNetworking.send(ModViewerActionPayload(targetUuid, pokemonUuid, action))
        }
    }

    private fun requestPCBox(boxIndex: Int) {
        val targetUuid = ModViewerCache.targetPlayerUuid
        // Only sends the request. The box index and contents are read back from ModViewerCache
        // afterwards.
        if (ClientPlayNetworking.canSend(ModViewerRequestBoxPayload.ID)) {
            ClientPlayNetworking.send(ModViewerRequestBoxPayload(targetUuid, boxIndex))
        }
    }

    companion object {
        @Environment(EnvType.CLIENT)
        private class PortraitEntry(
            val identifier: class_2960?,
            val aspects: Set<String>,
            val state: FloatingState,
        )

        // Keyed by "<prefix>:<pokemon uuid>"
        private val portraitCache = HashMap<String, PortraitEntry>()

        /**
         * A fixed 13° tilt and 35° turn for all grid portraits. It matches the starting
         * modelRotationY so the detail view opens at the same angle.
         */
        private val PORTRAIT_ROTATION: Quaternionf = Quaternionf().rotationXYZ(
            Math.toRadians(13.0).toFloat(),
            Math.toRadians(35.0).toFloat(),
            0.0f
        )

        /**
         * Entries are created once per key and then reused. If shiny, gender or form change for
         * the same UUID, the old aspects remain until invalidatePortraitCache is called. Each
         * entry keeps its own FloatingState across frames.
         */
        private fun portraitEntryFor(keyPrefix: String, data: PokemonViewData): PortraitEntry {
            val key = "$keyPrefix:${data.pokemonUuid}"
            return portraitCache.getOrPut(key) {
                val aspects = buildSet {
                    if (data.shiny) add("shiny")
                    if (data.gender == "female") add("female")
                    if (data.form.isNotEmpty() && data.form != "Normal") add(data.form.lowercase())
                }
                PortraitEntry(class_2960.method_12829(data.speciesId), aspects, FloatingState())
            }
        }

        /**
         * Because the cache lives in the companion object, clearing it affects every instance of
         * this screen.
         */
        fun invalidatePortraitCache() {
            portraitCache.clear()
        }
    }
}
