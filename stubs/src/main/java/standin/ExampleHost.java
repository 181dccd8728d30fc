// Example host (not a game class): starts the mod in the stand-in client, joins, shows one battle snapshot on the HUD, types /raidmusic.
package standin;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.selralor.battlehud.api.BattleSnapshot;
import com.selralor.battlehud.api.FieldEffect;
import com.selralor.battlehud.api.HazardEffect;
import com.selralor.battlehud.api.SideFieldState;
import com.selralor.battlehud.api.StatStage;
import com.selralor.battlehud.api.TileState;
import com.selralor.battlehud.net.BattleSnapshotPayload;
import java.io.File;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ExampleHost {
    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        class_310 client = Host.start("run");
        // The server's channels for what the client sends: the three handshakes and the grapple hello.
        Host.join("eclipse_raids:client_handshake", "eclipse_battle_hud:client_handshake",
                "eclipse-cosmetics:handshake", "eclipse_dungeon:grapple_hello");

        // A wild battle, as Cobblemon starts it on the client: the player's Pikachu against a Geodude.
        StandinBattles battles = StandinBattles.INSTANCE;
        ClientBattle battle = battles.playerBattle(battles.species("Pikachu", ElementalTypes.ELECTRIC, null, 90),
                battles.species("Geodude", ElementalTypes.ROCK, ElementalTypes.GROUND, 20), ActorType.WILD, UUID.randomUUID());
        ActiveClientBattlePokemon own = battle.getSide1().getActiveClientBattlePokemon().get(0);
        ActiveClientBattlePokemon foe = battle.getSide2().getActiveClientBattlePokemon().get(0);

        // One snapshot, encoded and decoded with the mod's own codec: rain, Reflect and Stealth Rock, +1 Atk, confusion.
        BattleSnapshot snapshot = new BattleSnapshot(battle.getBattleId(), 3, new FieldEffect("raindance", 2, 5), null, null, false,
                List.of(new SideFieldState(List.of("p1"), List.of(new FieldEffect("reflect", 1, 5)), List.of(), null),
                        new SideFieldState(List.of("p2"), List.of(), List.of(new HazardEffect("stealthrock", 1, 2)), null)),
                List.of(new TileState("p1a", own.getBattlePokemon().getUuid(), List.of(new StatStage("atk", 1)), List.of()),
                        new TileState("p2a", foe.getBattlePokemon().getUuid(), List.of(), List.of("confusion"))));
        StandinServer.deliver(new BattleSnapshotPayload(snapshot));
        Host.tick(40);

        class_332 ctx = Host.renderHud();
        ImageIO.write(ctx.standinImage(), "png", new File("run/hud.png"));
        Host.type("/raidmusic");

        System.out.println("HUD strings (run/hud.png):");
        for (class_332.StandinString s : ctx.standinStrings) System.out.println("  " + s.text() + " @" + s.x() + "," + s.y());
        System.out.println("Chat:");
        for (class_2561 line : client.standinChat) System.out.println("  " + line.getString());
        System.out.println("Sent by the client:");
        for (StandinServer.Sent s : StandinServer.sent) System.out.println("  " + s.channel() + " (" + s.bytes().length + " bytes)");
    }
}
