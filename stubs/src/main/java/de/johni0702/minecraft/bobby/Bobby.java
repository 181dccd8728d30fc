// Stand-in for the Bobby mod's main class: a plain holder of its config (only what this mod calls).
package de.johni0702.minecraft.bobby;

public class Bobby {
    private static Bobby instance;

    private final BobbyConfig config = new BobbyConfig();

    /** The running Bobby, or null when Bobby is not loaded (the host creates it with standinStart). */
    public static Bobby getInstance() {
        return instance;
    }

    public BobbyConfig getConfig() {
        return config;
    }

    public static Bobby standinStart() {
        if (instance == null) instance = new Bobby();
        return instance;
    }

    public static void standinStop() {
        instance = null;
    }
}
