// Stand-in for the game's click event (intermediary class_2558): only what this mod calls.
package net.minecraft;

import java.util.Objects;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 standinAction() {
        return action;
    }

    public String standinValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 e && e.action == action && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /** Click actions. */
    public enum class_2559 {
        /** run command */
        field_11750("run_command");

        private final String standinName;

        class_2559(String name) {
            this.standinName = name;
        }

        /**
         * Only run_command exists here, so every other action name gives null, though the game
         * defines more click actions.
         */
        public static class_2559 standinByName(String name) {
            for (class_2559 a : values()) if (a.standinName.equals(name)) return a;
            return null;
        }
    }
}
