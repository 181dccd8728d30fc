// Stand-in for the game's client boss bar (intermediary class_345): only what this mod calls (the type).
package net.minecraft;

public class class_345 {
}
