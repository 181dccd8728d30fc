// Stand-in for the game's entity renderer (intermediary class_897): only what this mod calls (the type, a mixin target).
package net.minecraft;

public class class_897<T extends class_1297> {
}
