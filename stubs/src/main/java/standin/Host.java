// Stand-in host (not a game class): does the game's part of starting the mod, joining, ticking, drawing the HUD, typing commands and pressing keys.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class Host {
    private static boolean started;

    private Host() {
    }

    /** Makes the run folder, reads fabric.mod.json from the class path and calls each "client" entrypoint once. */
    public static synchronized class_310 start(String runDir) throws Exception {
        class_310 client = class_310.method_1551();
        if (started) return client;
        System.setProperty("standin.runDir", runDir);
        Files.createDirectories(Path.of(runDir));
        if (client.field_1687 == null) client.field_1687 = new class_638();
        if (client.field_1724 == null) {
            client.field_1724 = new class_746(client.field_1687, UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
            client.field_1687.standinAddEntity(client.field_1724);
        }
        JsonObject mod;
        // Only the first fabric.mod.json on the class path is read, so only one mod's entrypoints
        // run; Fabric Loader starts every mod it finds.
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            // Only a class name built through a no-argument constructor works here, and any
            // adapter is ignored; Fabric Loader also accepts field and method references and
            // language adapters.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        started = true;
        return client;
    }

    /** Declares the server's channels, then connects (JOIN fires). */
    public static void join(String... channels) {
        for (String c : channels) StandinServer.declare(c);
        StandinServer.join();
    }

    public static void leave() {
        StandinServer.leave();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) class_310.method_1551().tick();
    }

    /** One HUD frame: the in-game hud fires HudRenderCallback onto a fresh draw context of the window's scaled size. */
    public static class_332 renderHud() {
        class_310 client = class_310.method_1551();
        class_332 ctx = new class_332();
        client.field_1705.standinRender(ctx, new class_9779());
        return ctx;
    }

    /** Types a command as the player would ("/raidmusic"). */
    public static int type(String command) {
        return ClientCommandManager.standinRun(command);
    }

    /** Presses a registered key binding once, by its translation key. */
    public static void press(String translationKey) {
        KeyBindingHelper.standinKeyBinding(translationKey).standinPress();
    }
}
