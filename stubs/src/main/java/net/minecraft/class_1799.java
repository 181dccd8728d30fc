// Stand-in for the game's item stack (intermediary class_1799): only what this mod calls.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air")));

    private final class_1792 item;
    /** Host hook: a custom name shown instead of the item's own name, or null. */
    public class_2561 standinCustomName;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** True for the air item (or no item). */
    public boolean method_7960() {
        // The game's stack is also empty at a count of zero or below; stacks here have no count,
        // so only the item decides.
        return item == null || "minecraft:air".equals(String.valueOf(class_7923.field_41178.method_10221(item)));
    }

    public class_1792 method_7909() {
        return item;
    }

    /** The custom name if set, else the translatable "item.<namespace>.<path>". */
    public class_2561 method_7964() {
        if (standinCustomName != null) return standinCustomName;
        class_2960 id = class_7923.field_41178.method_10221(item);
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832().replace('/', '.'));
    }

    @Override
    public String toString() {
        return "1 " + item;
    }
}
