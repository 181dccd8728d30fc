// Stand-in for the game's feature renderer context (intermediary class_3883): only what this mod calls.
package net.minecraft;

public interface class_3883<T, M> {
    /** The model the features are drawn on. */
    M standinModel();
}
