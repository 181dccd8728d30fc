// Stand-in for the game's render tick counter (intermediary class_9779): only what this mod calls.
package net.minecraft;

public class class_9779 {
    /** The partial tick the host renders at (0..1). */
    public float standinTickDelta = 1.0f;

    /** getTickDelta */
    public float method_60637(boolean ignoreFreeze) {
        // The flag is ignored here, whereas the game's counter takes it into account.
        return standinTickDelta;
    }
}
