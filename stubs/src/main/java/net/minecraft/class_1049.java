// Stand-in for the game's resource-backed texture (intermediary class_1049): only what this mod calls.
package net.minecraft;

public class class_1049 extends class_1044 {
    private final class_2960 location;

    public class_1049(class_2960 location) {
        this.location = location;
    }

    /** The resource the texture reads. */
    public class_2960 standinLocation() {
        return location;
    }
}
