// Stand-in for the game's window (intermediary class_1041): only what this mod calls.
package net.minecraft;

/** A window with no native handle: framebuffer size and a GUI scale giving the scaled size. */
public class class_1041 {
    private volatile int framebufferWidth = 1920;
    private volatile int framebufferHeight = 1080;
    private volatile int scale = 2;

    public int method_4480() {
        return framebufferWidth;
    }

    public int method_4507() {
        return framebufferHeight;
    }

    /** Scaled (GUI) width: framebuffer width over the scale, rounded up. */
    public int method_4486() {
        return (framebufferWidth + scale - 1) / scale;
    }

    public int method_4502() {
        return (framebufferHeight + scale - 1) / scale;
    }

    /** Native handle; the stand-in has none. */
    public long method_4490() {
        // The game's window returns its GLFW window handle here; this stub gives the same 0 for
        // every window.
        return 0L;
    }

    /** Host hook: resizes the window. */
    public void standinResize(int framebufferWidth, int framebufferHeight, int scale) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scale = Math.max(1, scale);
    }
}
