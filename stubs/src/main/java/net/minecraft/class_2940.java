// Stand-in for the game's tracked-data key (intermediary class_2940): only what this mod calls.
package net.minecraft;

/** A key into an entity's data tracker, told apart by its id. */
public final class class_2940<T> {
    private final int id;

    public class_2940(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2940<?> k && k.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "TrackedData[" + id + "]";
    }
}
