// Stand-in for the game's item constants (intermediary class_1802): only what this mod calls.
package net.minecraft;

/**
 * The items the mod names. Each is registered under "minecraft:" + its field name, as the stand-in
 * does not carry the game's item list.
 */
public final class class_1802 {
    private class_1802() {
    }

    public static final class_1792 field_17515 = register("field_17515");
    public static final class_1792 field_17523 = register("field_17523");
    public static final class_1792 field_17535 = register("field_17535");
    public static final class_1792 field_20417 = register("field_20417");
    public static final class_1792 field_22016 = register("field_22016");
    public static final class_1792 field_27063 = register("field_27063");
    public static final class_1792 field_27070 = register("field_27070");
    public static final class_1792 field_8054 = register("field_8054");
    public static final class_1792 field_8067 = register("field_8067");
    public static final class_1792 field_8076 = register("field_8076");
    public static final class_1792 field_8077 = register("field_8077");
    public static final class_1792 field_8226 = register("field_8226");
    public static final class_1792 field_8245 = register("field_8245");
    public static final class_1792 field_8255 = register("field_8255");
    public static final class_1792 field_8258 = register("field_8258");
    public static final class_1792 field_8264 = register("field_8264");
    public static final class_1792 field_8371 = register("field_8371");
    public static final class_1792 field_8398 = register("field_8398");
    public static final class_1792 field_8446 = register("field_8446");
    public static final class_1792 field_8449 = register("field_8449");
    public static final class_1792 field_8475 = register("field_8475");
    public static final class_1792 field_8530 = register("field_8530");
    public static final class_1792 field_8577 = register("field_8577");
    public static final class_1792 field_8592 = register("field_8592");
    public static final class_1792 field_8600 = register("field_8600");
    public static final class_1792 field_8601 = register("field_8601");
    public static final class_1792 field_8613 = register("field_8613");
    public static final class_1792 field_8620 = register("field_8620");
    public static final class_1792 field_8643 = register("field_8643");
    public static final class_1792 field_8680 = register("field_8680");
    public static final class_1792 field_8694 = register("field_8694");
    public static final class_1792 field_8695 = register("field_8695");
    public static final class_1792 field_8705 = register("field_8705");
    public static final class_1792 field_8719 = register("field_8719");
    public static final class_1792 field_8725 = register("field_8725");
    public static final class_1792 field_8743 = register("field_8743");
    public static final class_1792 field_8777 = register("field_8777");
    public static final class_1792 field_8786 = register("field_8786");
    public static final class_1792 field_8791 = register("field_8791");
    public static final class_1792 field_8793 = register("field_8793");
    public static final class_1792 field_8801 = register("field_8801");
    public static final class_1792 field_8864 = register("field_8864");

    /**
     * The game builds each item from its own settings, and some items from their own subclasses,
     * under their real names, but here every one is a bare class_1792 made with no arguments, so
     * nothing item-specific exists.
     */
    private static class_1792 register(String name) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", name), new class_1792());
    }
}
