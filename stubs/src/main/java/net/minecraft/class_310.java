// Stand-in for the game's client (intermediary class_310): only what this mod calls.
package net.minecraft;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * The one game client. The host drives it: it sets the world and player, opens screens and calls
 * {@link #tick()}.
 */
public class class_310 {
    private static volatile class_310 instance;

    /** The client's own player, or null outside a world. */
    public class_746 field_1724;
    /** The world the client shows, or null. */
    public class_638 field_1687;
    /** The open screen, or null. */
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329();
    public final class_312 field_1729 = new class_312();
    public final class_1060 field_1764 = new class_1060();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();

    /** Host hook: every chat line shown to the player. */
    public final List<class_2561> standinChat = new CopyOnWriteArrayList<>();
    /** Host hook: every action bar (overlay) message shown. */
    public final List<class_2561> standinActionBar = new CopyOnWriteArrayList<>();
    /** Host hook: the multiplayer server entry, or null. */
    public class_642 standinServerEntry;
    /** Host hook: the singleplayer server, or null. */
    public class_1132 standinIntegratedServer;
    /** Host hook: the logged-in session. */
    public class_320 standinSession = new class_320("Player");

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_3300 resourceManager = new class_3300();
    private final class_9779 tickCounter = new class_9779();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private volatile boolean inTick;

    protected class_310() {
    }

    public static class_310 method_1551() {
        class_310 client = instance;
        if (client == null) {
            synchronized (class_310.class) {
                if (instance == null) instance = new class_310();
                client = instance;
            }
        }
        return client;
    }

    /** Host hook: drops the client so the next method_1551 makes a fresh one on the calling thread. */
    public static synchronized void standinReset() {
        instance = null;
    }

    /** Runs task at once when called on the client thread during a tick; otherwise on the next tick. */
    public void execute(Runnable task) {
        // On the client thread outside a tick this stub queues the task, while the game's executor
        // runs it at once when no tasks are running.
        if (inTick && method_18854()) task.run();
        else tasks.add(task);
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /**
     * One client tick: START_CLIENT_TICK, the queued tasks, the world's tick (entities move by their
     * velocity), then END_CLIENT_TICK.
     */
    public void tick() {
        inTick = true;
        try {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
            // The game runs queued tasks in its render loop, not inside the tick between the two
            // tick events as happens here.
            Runnable task;
            while ((task = tasks.poll()) != null) task.run();
            if (field_1687 != null) field_1687.standinTick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        } finally {
            inTick = false;
        }
    }

    /** Opens screen (null closes the current one): the old screen's remove event fires, the new one is initialised. */
    public void method_1507(class_437 screen) {
        // A null screen only closes the current one here, while the game opens its title screen
        // instead when no world is loaded.
        class_437 old = field_1755;
        if (old != null && old != screen) ScreenEvents.remove(old).invoker().onRemove(old);
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** Resource pack folder: resourcepacks under the run folder (system property standin.runDir, default run/). */
    public Path method_1479() {
        return Path.of(System.getProperty("standin.runDir", "run")).resolve("resourcepacks");
    }

    public class_9779 method_60646() {
        return tickCounter;
    }

    public class_320 method_1548() {
        return standinSession;
    }

    public class_642 method_1558() {
        return standinServerEntry;
    }

    public class_1132 method_1576() {
        return standinIntegratedServer;
    }
}
