// Stand-in for the game's narration message builder (intermediary class_6382): only what this mod calls (nothing but the type).
package net.minecraft;

/**
 * Unlike the game's interface, this one declares no methods.
 */
public interface class_6382 {
}
