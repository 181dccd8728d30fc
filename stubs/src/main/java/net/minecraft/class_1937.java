// Stand-in for the game's world (intermediary class_1937): only what this mod calls.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_1937 {
    public final boolean field_9236;
    private final class_5321<class_1937> registryKey;
    private long time;
    /** Host hook: the biome everywhere in this world. */
    public class_5321<class_1959> standinBiome =
            new class_5321<>(class_2960.method_60655("minecraft", "worldgen/biome"), class_2960.method_60655("minecraft", "plains"));
    /** Host hook: full solid blocks (everything else is air). */
    public final Set<class_2338> standinSolidBlocks = ConcurrentHashMap.newKeySet();

    public class_1937(class_2960 dimension, boolean isClient) {
        this.registryKey = new class_5321<>(class_2960.method_60655("minecraft", "dimension"), dimension);
        this.field_9236 = isClient;
    }

    /** Ticks since the world started. */
    public long method_8510() {
        return time;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return new class_6880<>(standinBiome);
    }

    /** Casts the ray against the solid blocks: the first block entered, or a miss at the end point. */
    public class_239 method_17742(class_3959 context) {
        class_243 start = context.standinStart;
        class_243 end = context.standinEnd;
        class_243 delta = end.method_1020(start);
        double length = delta.method_1033();
        // The game traces the ray block by block against block shapes. Sampling every 0.05 instead
        // can miss a block corner the ray clips by less than a step, and the hit point may lie up
        // to one step inside the block rather than on its face.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        for (int i = 0; i <= steps; i++) {
            class_243 p = start.method_1019(delta.method_1021((double) i / steps));
            class_2338 block = new class_2338((int) Math.floor(p.field_1352), (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350));
            if (standinSolidBlocks.contains(block)) return new class_239(class_239.class_240.standinBlock, p);
        }
        return new class_239(class_239.class_240.field_1333, end);
    }

    /** Advances the world clock by one tick. */
    public void standinTick() {
        time++;
    }
}
