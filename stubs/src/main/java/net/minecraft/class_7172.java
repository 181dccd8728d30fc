// Stand-in for the game's simple option (intermediary class_7172): only what this mod calls.
package net.minecraft;

/** One option value. */
public class class_7172<T> {
    private volatile T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }

    /** Host hook: sets the value. */
    public void standinSet(T value) {
        this.value = value;
    }
}
