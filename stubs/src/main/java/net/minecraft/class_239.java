// Stand-in for the game's hit result (intermediary class_239, with its type enum class_240): only what this mod calls.
package net.minecraft;

public class class_239 {
    private final class_240 type;
    private final class_243 pos;

    public class_239(class_240 type, class_243 pos) {
        this.type = type;
        this.pos = pos;
    }

    public class_240 method_17783() {
        return type;
    }

    public class_243 method_17784() {
        return pos;
    }

    /**
     * This enum has no entity hit type, which the game's enum has.
     */
    public enum class_240 {
        /** Nothing was hit. */
        field_1333,
        /** Stand-in: a block was hit. */
        standinBlock
    }
}
