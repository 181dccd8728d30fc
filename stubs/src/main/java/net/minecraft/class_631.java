// Stand-in for the game's client chunk manager (intermediary class_631): only what this mod calls (the type only).
package net.minecraft;

/** A client world's chunk manager; a host may put in a subclass carrying another mod's extension. */
public class class_631 {
    public class_631() {
    }
}
