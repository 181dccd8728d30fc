/*
 * Turns a battle snapshot into bytes for the client HUD and rebuilds it from a buffer. The field
 * order is battle id, turn, three optional field effects, the gravity flag, then a counted list of
 * sides and a counted list of tiles. Every value is read back by position with no tags, so the
 * encoder and decoder lambdas in CODEC must stay in lockstep. Small private helpers handle a field
 * effect and its presence flag. Decoding runs inside PayloadDecoding.decodeOrDiscard, and its
 * result, null included, becomes the payload.
 */
package com.selralor.battlehud.net

import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.api.FieldEffect
import com.selralor.battlehud.api.HazardEffect
import com.selralor.battlehud.api.SideFieldState
import com.selralor.battlehud.api.StatStage
import com.selralor.battlehud.api.TileState

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Whole-snapshot payload. [snapshot] is **null** when the decoder discarded
 * the received buffer as corrupt; the client treats that as "ignore this
 * update". A payload with a null [snapshot] cannot be encoded.
 *
 * Every list read from the wire is capped: entries beyond the cap are still
 * consumed from the buffer but not kept.
 */
@Environment(EnvType.CLIENT)
data class BattleSnapshotPayload(val snapshot: BattleSnapshot?) : class_8710 {
    /**
     * Returns the companion ID, which binds every instance to the identifier in
     * BattleHudChannels.SNAPSHOT_ID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<BattleSnapshotPayload> = class_8710.class_9154(BattleHudChannels.SNAPSHOT_ID)

        /**
         * These caps apply only while decoding; the encoder writes every entry it is given. Each
         * declared entry is still read in full, so the buffer position stays correct for the
         * fields that follow it.
         */
        private const val MAX_SIDES = 4
        private const val MAX_ACTORS_PER_SIDE = 8
        private const val MAX_SCREENS_PER_SIDE = 16
        private const val MAX_HAZARDS_PER_SIDE = 8
        private const val MAX_TILES = 16
        private const val MAX_STAT_STAGES_PER_TILE = 16
        private const val MAX_VOLATILES_PER_TILE = 32

        /**
         * Writes id, turnsActive and duration in that order; readField must read them back in the
         * same order and with the same encodings.
         */
        private fun writeField(buf: class_2540, e: FieldEffect) {
            buf.method_10814(e.id)
            buf.method_10804(e.turnsActive)
            buf.method_10804(e.duration)
        }

        /**
         * Kotlin evaluates named arguments in the order written, so the string is read before the
         * two ints, matching writeField.
         */
        private fun readField(buf: class_2540): FieldEffect = FieldEffect(
            id = buf.method_19772(),
            turnsActive = buf.method_10816(),
            duration = buf.method_10816(),
        )

        /**
         * Writes a presence flag first and the effect body only when the effect is present;
         * readNullableField reads the flag to decide whether a body follows.
         */
        private fun writeNullableField(buf: class_2540, e: FieldEffect?) {
            buf.method_52964(e != null)
            if (e != null) writeField(buf, e)
        }

        private fun readNullableField(buf: class_2540): FieldEffect? =
            if (buf.readBoolean()) readField(buf) else null

        @JvmField
        val CODEC: class_9139<class_2540, BattleSnapshotPayload> = class_9139.method_56438(
            { payload, buf ->
                val snapshot = payload.snapshot
                    ?: throw IllegalArgumentException("Cannot encode a discarded snapshot")
                // Past the null check the snapshot is non-null, and the write order from here on
                // is the wire format that the decoder mirrors field by field.
                buf.method_10797(snapshot.battleId)
                buf.method_10804(snapshot.turn)
                writeNullableField(buf, snapshot.weather)
                writeNullableField(buf, snapshot.terrain)
                writeNullableField(buf, snapshot.room)
                buf.method_52964(snapshot.gravity)
                // Each list is prefixed by its size so the decoder knows how many entries follow;
                // sides then nest their own counted lists of actors, screens and hazards.
                buf.method_10804(snapshot.sides.size)
                snapshot.sides.forEach { side ->
                    buf.method_10804(side.actorShowdownIds.size)
                    side.actorShowdownIds.forEach { buf.method_10814(it) }
                    buf.method_10804(side.screens.size)
                    side.screens.forEach { writeField(buf, it) }
                    buf.method_10804(side.hazards.size)
                    // Hazards are written inline as id, layers and turnsActive rather than through
                    // writeField, so the decoder builds HazardEffect with its own reads.
                    side.hazards.forEach { h ->
                        buf.method_10814(h.id)
                        buf.method_10804(h.layers)
                        buf.method_10804(h.turnsActive)
                    }
                    writeNullableField(buf, side.tailwind)
                }
                buf.method_10804(snapshot.tiles.size)
                snapshot.tiles.forEach { t ->
                    buf.method_10814(t.pnx)
                    buf.method_10797(t.pokemonUuid)
                    buf.method_10804(t.statStages.size)
                    t.statStages.forEach {
                        buf.method_10814(it.stat)
                        // The stage is written with method_53002 and read back with readInt, an
                        // int encoding different from the one used for counts and turns, so both
                        // sides must change together.
                        buf.method_53002(it.stage)
                    }
                    buf.method_10804(t.volatiles.size)
                    t.volatiles.forEach { buf.method_10814(it) }
                }
            },
            { buf ->
                val snapshot = PayloadDecoding.decodeOrDiscard(buf, "battle snapshot") {
                    // The reads run in exactly the encoder's order; a single mismatch shifts every
                    // value read after it.
                    val battleId = buf.method_10790()
                    val turn = buf.method_10816()
                    val weather = readNullableField(buf)
                    val terrain = readNullableField(buf)
                    val room = readNullableField(buf)
                    val gravity = buf.readBoolean()
                    val sideCount = PayloadDecoding.declaredCount(buf, "side")
                    // The initial capacity is clamped to the cap, so a large declared count does
                    // not size the list beyond MAX_SIDES.
                    val sides = ArrayList<SideFieldState>(minOf(sideCount, MAX_SIDES))
                    // Every declared side is read fully even when it is not kept, so the tile
                    // section starts at the right position; with 6 sides declared, sides 5 and 6
                    // are consumed and dropped.
                    repeat(sideCount) {
                        val actorCount = PayloadDecoding.declaredCount(buf, "actor")
                        val ids = ArrayList<String>(minOf(actorCount, MAX_ACTORS_PER_SIDE))
                        repeat(actorCount) {
                            val id = buf.method_19772()
                            // For example, 10 declared actor ids give 10 string reads, but only
                            // the first 8 are kept.
                            if (ids.size < MAX_ACTORS_PER_SIDE) ids.add(id)
                        }
                        val screenCount = PayloadDecoding.declaredCount(buf, "screen")
                        val screens = ArrayList<FieldEffect>(minOf(screenCount, MAX_SCREENS_PER_SIDE))
                        repeat(screenCount) {
                            val field = readField(buf)
                            if (screens.size < MAX_SCREENS_PER_SIDE) screens.add(field)
                        }
                        val hazardCount = PayloadDecoding.declaredCount(buf, "hazard")
                        val hazards = ArrayList<HazardEffect>(minOf(hazardCount, MAX_HAZARDS_PER_SIDE))
                        repeat(hazardCount) {
                            val hazard = HazardEffect(
                                id = buf.method_19772(),
                                layers = buf.method_10816(),
                                turnsActive = buf.method_10816(),
                            )
                            if (hazards.size < MAX_HAZARDS_PER_SIDE) hazards.add(hazard)
                        }
                        // Tailwind is read after the hazards because the encoder writes it last
                        // for each side.
                        val tailwind = readNullableField(buf)
                        val side = SideFieldState(ids, screens, hazards, tailwind)
                        if (sides.size < MAX_SIDES) sides.add(side)
                    }
                    val tileCount = PayloadDecoding.declaredCount(buf, "tile")
                    val tiles = ArrayList<TileState>(minOf(tileCount, MAX_TILES))
                    repeat(tileCount) {
                        val pnx = buf.method_19772()
                        val pokemonUuid = buf.method_10790()
                        val stageCount = PayloadDecoding.declaredCount(buf, "stat stage")
                        val stages = ArrayList<StatStage>(minOf(stageCount, MAX_STAT_STAGES_PER_TILE))
                        repeat(stageCount) {
                            // Arguments are evaluated left to right, so the stat name is read
                            // before its int stage, as the encoder wrote them.
                            val stage = StatStage(buf.method_19772(), buf.readInt())
                            if (stages.size < MAX_STAT_STAGES_PER_TILE) stages.add(stage)
                        }
                        val volatileCount = PayloadDecoding.declaredCount(buf, "volatile")
                        val volatiles = ArrayList<String>(minOf(volatileCount, MAX_VOLATILES_PER_TILE))
                        repeat(volatileCount) {
                            val volatile = buf.method_19772()
                            if (volatiles.size < MAX_VOLATILES_PER_TILE) volatiles.add(volatile)
                        }
                        val tile = TileState(pnx, pokemonUuid, stages, volatiles)
                        if (tiles.size < MAX_TILES) tiles.add(tile)
                    }
                    // The lists here may be shorter than their declared counts because of the caps
                    // above.
                    BattleSnapshot(battleId, turn, weather, terrain, room, gravity, sides, tiles)
                }
                // Wraps the decoded result as is, so a discarded buffer still produces a payload
                // with a null snapshot.
                BattleSnapshotPayload(snapshot)
            },
        )
    }
}
