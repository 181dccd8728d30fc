// Stand-in for the game's registry entry (intermediary class_6880): only what this mod calls.
package net.minecraft;

import java.util.Optional;

/** A registry entry known by its key. */
public final class class_6880<T> {
    private final class_5321<T> key;

    public class_6880(class_5321<T> key) {
        this.key = key;
    }

    /**
     * A null key gives an empty Optional here; in the game, only direct entries have no key.
     */
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }
}
