package com.selralor.core.client

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client: in a raid, if the SWITCH packet carries the same Pokémon that is already active,
 * replaces the [ClientBattlePokemon] in that position with a new one built from the packet's data.
 */
@Environment(EnvType.CLIENT)
object RaidRespawnTileHelper {

    /**
     * Returns true only when the active slot's Pokémon was replaced; every guard exits with false.
     */
    @JvmStatic
    fun handleRespawnSwap(packet: BattleSwitchPokemonPacket): Boolean {
        if (!EclipseCoreClient.isInRaidBattle) return false
        val battle = CobblemonClient.battle ?: return false
        // A PNX lookup that throws is treated like no match instead of propagating the error.
        val (actor, activePokemon) = runCatching { battle.getPokemonFromPNX(packet.pnx) }.getOrNull() ?: return false
        val current = activePokemon.battlePokemon ?: return false
        // Only a switch into the same UUID that is already active is handled here.
        if (current.uuid != packet.newPokemon.uuid) return false
        val dto = packet.newPokemon
        val created = ClientBattlePokemon(
            dto.uuid,
            dto.displayName,
            dto.properties,
            dto.aspects,
            dto.hpValue,
            dto.maxHp,
            packet.isAlly,
            dto.status,
            dto.statChanges
        )
        // The new instance keeps the actor of the slot it replaces.
        created.actor = actor
        activePokemon.battlePokemon = created
        return true
    }
}
