// Stand-in for the game's custom payload (intermediary class_8710, with its id class_9154): only what this mod calls.
package net.minecraft;

public interface class_8710 {
    /** The payload's id (its channel). */
    class_9154<? extends class_8710> method_56479();

    /** A payload id: the channel identifier. */
    record class_9154<T extends class_8710>(class_2960 id) {
        @Override
        public String toString() {
            return "<" + id + ">";
        }
    }
}
