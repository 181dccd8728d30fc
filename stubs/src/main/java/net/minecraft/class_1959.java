// Stand-in for the game's biome (intermediary class_1959): only what this mod calls (the type only).
package net.minecraft;

public final class class_1959 {
    private class_1959() {
    }
}
