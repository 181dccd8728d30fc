// Stand-in for the game's typed action result (intermediary class_1271): only what this mod calls.
package net.minecraft;

public final class class_1271<T> {
    private final String kind;
    private final T value;

    private class_1271(String kind, T value) {
        this.kind = kind;
        this.value = value;
    }

    /** The action took place and consumed the use. */
    public static <T> class_1271<T> method_22428(T value) {
        return new class_1271<>("consume", value);
    }

    /** The action did nothing; the use passes on. */
    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>("pass", value);
    }

    /** Host hook: "consume" or "pass". */
    public String standinKind() {
        return kind;
    }

    /** Host hook: true for a pass result. */
    public boolean standinIsPass() {
        return "pass".equals(kind);
    }

    /** Host hook: the value carried. */
    public T standinValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TypedActionResult[" + kind + ", " + value + "]";
    }
}
