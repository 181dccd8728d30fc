// Stand-in for the game's sound category enum (intermediary class_3419): only what this mod calls.
package net.minecraft;

public enum class_3419 {
    /** Music. */
    field_15253,
    /** Stand-in category for every sound the mod plays outside music (UI clicks, alerts). */
    standinOther
}
