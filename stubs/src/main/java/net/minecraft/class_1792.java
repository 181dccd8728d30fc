// Stand-in for the game's item type (intermediary class_1792): only what this mod calls.
package net.minecraft;

/** An item kind; its id is the one it is registered under in class_7923.field_41178. */
public class class_1792 {
    public class_1792() {
    }

    @Override
    public String toString() {
        // The game's item prints only the path of its id, without the namespace.
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item" : id.toString();
    }
}
