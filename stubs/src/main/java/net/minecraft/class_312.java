// Stand-in for the game's mouse (intermediary class_312): only what this mod calls.
package net.minecraft;

public class class_312 {
    private volatile double x;
    private volatile double y;

    /** Cursor x in window (framebuffer) pixels. */
    public double method_1603() {
        return x;
    }

    /** Cursor y in window (framebuffer) pixels. */
    public double method_1604() {
        return y;
    }

    /** Host hook: moves the cursor, in window (framebuffer) pixels. */
    public void standinMoveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
