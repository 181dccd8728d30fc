// Stand-in for the game's dynamic registry manager (intermediary class_5455): only what this mod calls.
package net.minecraft;

public class class_5455 {
    /** The registry manager holding no registries. */
    public static final class_5455 field_40585 = new class_5455();

    private class_5455() {
    }
}
