// Stand-in for the game's boss bar HUD (intermediary class_337): only what this mod calls (the type, a mixin target).
package net.minecraft;

public class class_337 {
}
