// Stand-in for the game's world chunk (intermediary class_2818): only what this mod calls on Bobby's cached chunks.
package net.minecraft;

public class class_2818 {
    private final class_1923 pos;

    public class_2818(class_1923 pos) {
        this.pos = pos;
    }

    /** The chunk's position. */
    public class_1923 method_12004() {
        return pos;
    }
}
