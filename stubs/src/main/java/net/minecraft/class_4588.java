// Stand-in for the game's vertex consumer (intermediary class_4588): only what this mod calls (the type).
package net.minecraft;

public interface class_4588 {
}
