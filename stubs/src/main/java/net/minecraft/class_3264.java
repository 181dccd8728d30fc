// Stand-in for the game's resource type enum (intermediary class_3264): only what this mod calls.
package net.minecraft;

public enum class_3264 {
    /** Client resources (assets). */
    field_14188
}
