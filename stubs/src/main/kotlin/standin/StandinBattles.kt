// Stand-in host helper (not a Cobblemon class): species and a client battle set as Cobblemon's current one, as the server would start it.
package standin

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattleSide
import com.cobblemon.mod.common.pokemon.Species
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_310

object StandinBattles {
    /**
     * Returns any species already registered under this name, so a second call with other types or
     * speed gets back the first species unchanged.
     */
    fun species(name: String, type1: ElementalType, type2: ElementalType? = null, speed: Int = 80): Species =
        PokemonSpecies.getByName(name) ?: PokemonSpecies.register(
            Species(name, type1, type2, Stats.PERMANENT.associateWith { if (it == Stats.SPEED) speed else 80 })
        )

    fun actor(side: ClientBattleSide, id: String, name: String, type: ActorType, vararg mons: Species, level: Int = 50,
              uuid: UUID = UUID.randomUUID()): ClientBattleActor {
        val actor = ClientBattleActor(id, class_2561.method_43470(name), uuid, type)
        actor.side = side
        side.actors += actor
        for (s in mons) {
            val mon = ClientBattlePokemon(UUID.randomUUID(), class_2561.method_43470(s.name),
                PokemonProperties(s.name.lowercase(), level), emptySet(), 1f, 1f, false, null, mutableMapOf())
            mon.actor = actor
            actor.activePokemon += ActiveClientBattlePokemon(actor, mon)
        }
        return actor
    }

    /** A 1v1 battle: the player's [own] against [foe] (wild unless [foeType] says otherwise). */
    fun battle(own: Species, foe: Species, foeType: ActorType = ActorType.WILD, id: UUID = UUID.randomUUID(),
               ownUuid: UUID = UUID.randomUUID()): ClientBattle {
        val battle = ClientBattle(id)
        actor(battle.side1, "p1", "Player", ActorType.PLAYER, own, uuid = ownUuid)
        actor(battle.side2, "p2", foe.name, foeType, foe)
        // Makes this the client's current battle and replaces any earlier one, so a test that
        // builds several battles sees only the last.
        CobblemonClient.battle = battle
        return battle
    }

    /** Like [battle], but the player's actor carries the local player's UUID, so the HUD takes side1 as the player's. */
    fun playerBattle(own: Species, foe: Species, foeType: ActorType = ActorType.WILD, id: UUID = UUID.randomUUID()): ClientBattle =
        battle(own, foe, foeType, id, class_310.method_1551().field_1724!!.method_5667())
}
