// Stand-in for the game's input utilities (intermediary class_3675): only what this mod calls.
package net.minecraft;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_3675 {
    private class_3675() {
    }

    /** The key meaning "not bound". */
    public static final class_306 field_16237 = new class_306(class_307.field_1668, -1);

    /** Host hook: keyboard key codes currently held down, read by method_15987. */
    public static final Set<Integer> standinHeldKeys = ConcurrentHashMap.newKeySet();

    /** Names for the GLFW key codes that have one (letters, digits and a few others). */
    private static final Map<Integer, String> KEY_NAMES = new ConcurrentHashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) KEY_NAMES.put((int) Character.toUpperCase(c), String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) KEY_NAMES.put((int) c, String.valueOf(c));
        KEY_NAMES.put(32, "space");
        KEY_NAMES.put(39, "apostrophe");
        KEY_NAMES.put(44, "comma");
        KEY_NAMES.put(45, "minus");
        KEY_NAMES.put(46, "period");
        KEY_NAMES.put(47, "slash");
        KEY_NAMES.put(59, "semicolon");
        KEY_NAMES.put(61, "equal");
        KEY_NAMES.put(91, "left.bracket");
        KEY_NAMES.put(92, "backslash");
        KEY_NAMES.put(93, "right.bracket");
        KEY_NAMES.put(96, "grave.accent");
        KEY_NAMES.put(256, "escape");
        KEY_NAMES.put(257, "enter");
        KEY_NAMES.put(258, "tab");
        KEY_NAMES.put(259, "backspace");
        KEY_NAMES.put(340, "left.shift");
        KEY_NAMES.put(341, "left.control");
        KEY_NAMES.put(342, "left.alt");
        for (int i = 1; i <= 12; i++) KEY_NAMES.put(289 + i, "f" + i);
    }

    /** The key with this translation key ("key.keyboard.m", "key.mouse.middle", ...); throws for an unknown name. */
    public static class_306 method_15981(String translationKey) {
        if (translationKey == null) throw new IllegalArgumentException("Unknown key name: null");
        if (translationKey.equals(field_16237.method_1441())) return field_16237;
        for (class_307 type : class_307.values()) {
            String prefix = type.prefix + ".";
            if (!translationKey.startsWith(prefix)) continue;
            String name = translationKey.substring(prefix.length());
            if (type == class_307.field_1672) {
                switch (name) {
                    case "left": return type.method_1447(0);
                    case "right": return type.method_1447(1);
                    case "middle": return type.method_1447(2);
                    default:
                        try {
                            int n = Integer.parseInt(name);
                            if (n >= 1) return type.method_1447(n - 1);
                        } catch (NumberFormatException ignored) {
                            // falls through to the error below
                        }
                }
            } else {
                for (Map.Entry<Integer, String> e : KEY_NAMES.entrySet()) {
                    if (e.getValue().equals(name)) return type.method_1447(e.getKey());
                }
                if (name.startsWith("code.")) {
                    try {
                        return type.method_1447(Integer.parseInt(name.substring(5)));
                    } catch (NumberFormatException ignored) {
                        // falls through to the error below
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + translationKey);
    }

    /** The keyboard key for a key code from a key event; unknown for -1. */
    public static class_306 method_15985(int keyCode, int scanCode) {
        // The scan code is ignored: for key code -1 the game makes a key from the scan code, where
        // this stub gives the unbound key.
        return keyCode == -1 ? field_16237 : class_307.field_1668.method_1447(keyCode);
    }

    /** Whether the keyboard key is held (from {@link #standinHeldKeys}). */
    public static boolean method_15987(long window, int keyCode) {
        // The window argument is ignored; the game asks GLFW whether the key is down in that
        // window.
        return standinHeldKeys.contains(keyCode);
    }

    /** A physical input: its type and code. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public String method_1441() {
            if (code == -1 && type == class_307.field_1668) return "key.keyboard.unknown";
            if (type == class_307.field_1672) {
                switch (code) {
                    case 0: return "key.mouse.left";
                    case 1: return "key.mouse.right";
                    case 2: return "key.mouse.middle";
                    default: return "key.mouse." + (code + 1);
                }
            }
            // The game names many more keys, such as the arrows and the keypad; codes missing here
            // get a name made from their number.
            String name = KEY_NAMES.get(code);
            return type.prefix + "." + (name != null ? name : "code." + code);
        }

        public class_307 method_1442() {
            return type;
        }

        public int method_1444() {
            return code;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 k && k.type == type && k.code == code;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, code);
        }

        @Override
        public String toString() {
            return method_1441().toLowerCase(Locale.ROOT);
        }
    }

    /** The kind of input a key is. */
    public enum class_307 {
        /** Keyboard key by key code. */
        field_1668("key.keyboard"),
        /** Mouse button. */
        field_1672("key.mouse");

        private final String prefix;

        class_307(String prefix) {
            this.prefix = prefix;
        }

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }
}
