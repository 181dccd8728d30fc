// Stand-in for the Bobby mod's config: a plain holder (only what this mod calls; a test may change it).
package de.johni0702.minecraft.bobby;

public class BobbyConfig {
    private int maxRenderDistance = 32;

    public int getMaxRenderDistance() {
        return maxRenderDistance;
    }

    public void standinSetMaxRenderDistance(int chunks) {
        this.maxRenderDistance = chunks;
    }
}
