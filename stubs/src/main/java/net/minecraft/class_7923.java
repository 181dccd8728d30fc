// Stand-in for the game's built-in registries (intermediary class_7923): only what this mod calls.
package net.minecraft;

public final class class_7923 {
    private class_7923() {
    }

    /** Items; unknown ids give the empty item (minecraft:air). */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>(null);

    static {
        // Only air is registered here; the game's item registry holds every item.
        class_2378.method_10230(field_41178, class_2960.method_60655("minecraft", "air"), new class_1792());
    }
}
