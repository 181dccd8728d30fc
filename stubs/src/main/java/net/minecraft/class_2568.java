// Stand-in for the game's hover event (intermediary class_2568): only what this mod calls.
package net.minecraft;

import java.util.Objects;

/**
 * The only hover action here is show_text, while the game's hover events also include show_item
 * and show_entity.
 */
public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public class_5247<?> standinAction() {
        return action;
    }

    /** The shown value, e.g. the text for show_text. */
    public Object standinValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 e && e.action == action && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /** Hover actions, typed by the value they show. */
    public static final class class_5247<T> {
        /** show text */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String standinName;

        private class_5247(String name) {
            this.standinName = name;
        }

        @Override
        public String toString() {
            return standinName;
        }
    }
}
