// Stand-in for the game's game renderer (intermediary class_757): only what this mod calls.
package net.minecraft;

public class class_757 {
    /** Host hook: the camera (null until the host sets one). */
    public class_4184 standinCamera;

    /**
     * Null until the host sets a camera; the game's renderer always holds one.
     */
    public class_4184 method_19418() {
        return standinCamera;
    }
}
