// Stand-in for the game's sound instance (intermediary class_1113): only what this mod calls.
package net.minecraft;

public interface class_1113 {
    /** Host hook: the sound event played. */
    class_3414 standinSound();

    /** Host hook: the category the sound plays in. */
    class_3419 standinCategory();
}
