package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import java.util.HashMap
import java.util.Locale
import java.util.UUID

/**
 * Resolves a [ClientBattlePokemon]'s **effective** primary / secondary
 * elemental types following the full precedence chain:
 *
 *   1. Terastal     — a known Tera type replaces both types.
 *   2. Type override tracked by [GimmickStore].
 *   3. The matching member of the local player's party from Cobblemon's
 *      client storage, using its current form.
 *   4. Live aspect-based species form lookup, with mega aspects
 *      adjusted from what [GimmickStore] knows.
 *   5. Base species types as a last resort.
 *
 * Client-side only — uses [class_310] and [CobblemonClient].
 */
@Environment(EnvType.CLIENT)
object EffectiveTypes {

    fun of(bp: ClientBattlePokemon): Pair<ElementalType, ElementalType?> {
        val mc = class_310.method_1551()
        val level = mc.field_1687
        if (level != null) {
            val now = level.method_8510()
            // Any change in the level's tick value drops every cached entry, so a Tera or mega
            // change shows up by the next tick at the latest.
            if (now != memoTick) { memoMap.clear(); memoTick = now }
            // Within one tick, repeated calls for the same uuid return the first result, even if
            // GimmickStore changes later in that tick.
            return memoMap.getOrPut(bp.uuid) { resolve(bp) }
        }
        // With no level loaded there is no memo, and every call resolves from scratch.
        return resolve(bp)
    }

    // Cleared once per client tick.
    private var memoTick: Long = Long.MIN_VALUE
    private val memoMap = HashMap<UUID, Pair<ElementalType, ElementalType?>>()

    private fun resolve(bp: ClientBattlePokemon): Pair<ElementalType, ElementalType?> {
        // 1) Terastal — only used if the stored id maps to a known type.
        runCatching { GimmickStore.teraTypeOf(bp.uuid) }.getOrNull()?.let { tera ->
            val t = lookupType(tera)
            // A Tera type replaces both types, leaving no secondary. An id that maps to no known
            // type falls through to the override.
            if (t != null) return t to null
        }
        // 2) Tracked type override.
        runCatching { GimmickStore.typeOverrideOf(bp.uuid) }.getOrNull()?.let { (p, s) ->
            val pt = lookupType(p)
            val st = s?.let(::lookupType)
            // The override applies only if its primary resolves. An unknown secondary becomes null
            // instead of voiding the override.
            if (pt != null) return pt to st
        }
        // 3) Read party from Cobblemon's storage API directly. If there is no
        //    local player or no matching party member we fall through to live aspects.
        val rec = runCatching {
            // With no local player the party is not read. Any exception from storage also counts
            // as no match.
            if (class_310.method_1551().field_1724 == null) null
            else CobblemonClient.storage.party.findByUUID(bp.uuid)
        }.getOrNull()
        if (rec != null) {
            // A form read that throws falls through to the aspect lookup instead of failing.
            runCatching { rec.form }.getOrNull()?.let { f ->
                return f.primaryType to f.secondaryType
            }
        }
        // 4) Live aspect-based species form lookup.
        var aspects = bp.state.currentAspects
        val storedMegaAspect = GimmickStore.megaFormAspectOf(bp.uuid)
        val hasMegaAspect = aspects.any {
            it == "mega" || it.startsWith("mega-") || it.startsWith("mega_")
        }
        // A stored mega aspect replaces every mega-like aspect: {shiny, mega-x} with stored M
        // becomes {shiny, M}.
        if (storedMegaAspect != null) {
            // Strip any pre-existing mega-ish aspect and append the resolved one.
            aspects = aspects.filterNot {
                it == "mega" || it.startsWith("mega-") || it.startsWith("mega_")
            }.toSet() + storedMegaAspect
        } else if (hasMegaAspect && !GimmickStore.isMegaActive(bp.uuid)) {
            // Mega-like aspect present but Mega is not active: use the base form.
            aspects = aspects.filterNot {
                it == "mega" || it.startsWith("mega-") || it.startsWith("mega_")
            }.toSet()
        }
        // If getForm throws, form is null and the species' own types are used.
        val form = runCatching { bp.species.getForm(aspects) }.getOrNull()
        val primary = form?.primaryType ?: bp.species.primaryType
        val secondary = if (form != null) form.secondaryType else bp.species.secondaryType
        return primary to secondary
    }

    /**
     * Lookup ignores case, and Locale.ROOT keeps lowercasing independent of the user's locale. A
     * lookup that throws yields null.
     */
    private fun lookupType(id: String): ElementalType? =
        runCatching { ElementalTypes.get(id.lowercase(Locale.ROOT)) }.getOrNull()
}
