// Stand-in for the game's overlay texture (intermediary class_4608): only what this mod calls.
package net.minecraft;

public final class class_4608 {
    /** The default (no hurt flash) packed overlay coordinates: u 0, v 10. */
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
