// Stand-in for the game's hand enum (intermediary class_1268): only what this mod calls.
package net.minecraft;

public enum class_1268 {
    /** Main hand. */
    field_5808,
    /** Off hand. */
    field_5810
}
