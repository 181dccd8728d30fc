// Stand-in for the game's math helpers (intermediary class_3532): only what this mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Linear interpolation from start to end by delta (0 gives start, 1 gives end). */
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Linear interpolation from start to end by delta, in floats. */
    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
