// Stand-in for the game's abstract texture (intermediary class_1044): only what this mod calls (the type).
package net.minecraft;

public abstract class class_1044 {
}
