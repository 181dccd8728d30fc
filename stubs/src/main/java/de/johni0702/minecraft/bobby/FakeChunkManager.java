// Stand-in for the Bobby mod's FakeChunkManager: a plain holder of cached chunks; a test adds positions, unloads are recorded.
package de.johni0702.minecraft.bobby;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_638;

public class FakeChunkManager {
    // Internal state under the names the mod's deep cleaner looks up by reflection.
    private final Map<Long, class_2818> fakeChunks = new LinkedHashMap<>();
    private final Map<Long, Object> loadingJobs = new HashMap<>();
    private final Map<Long, Object> fingerprintJobs = new HashMap<>();
    private final Map<Long, Object> toBeUnloaded = new HashMap<>();
    private final Queue<Object> unloadQueue = new ArrayDeque<>();
    private final List<Object> storages = new ArrayList<>();
    private class_638 world;

    /** Every unload call, in order: (x, z, willBeReplaced). */
    public final List<int[]> standinUnloads = new ArrayList<>();

    public FakeChunkManager(class_638 world) {
        this.world = world;
    }

    /** The cached (fake) chunks. */
    public Collection<class_2818> getFakeChunks() {
        return fakeChunks.values();
    }

    /** Drops the cached chunk at x, z (if any). */
    public void unload(int x, int z, boolean willBeReplaced) {
        standinUnloads.add(new int[]{x, z, willBeReplaced ? 1 : 0});
        fakeChunks.remove(key(x, z));
    }

    /** Host/test: puts a cached chunk at x, z. */
    public void standinAddFakeChunk(int x, int z) {
        fakeChunks.put(key(x, z), new class_2818(new class_1923(x, z)));
    }

    /** Host/test: a pending loading job at x, z (cleared by a deep clean). */
    public void standinAddLoadingJob(int x, int z, Object job) {
        loadingJobs.put(key(x, z), job);
    }

    public class_638 standinWorld() {
        return world;
    }

    private static long key(int x, int z) {
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }
}
