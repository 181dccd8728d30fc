// Stand-in for the game's scoreboard team (intermediary class_270, with its visibility rule class_272): only what this mod calls.
package net.minecraft;

public class class_270 {
    private final String name;
    /** Host hook: the name-tag visibility rule. */
    public class_272 standinNameTagRule = class_272.standinAlways;
    /** Host hook: whether teammates see each other while invisible. */
    public boolean standinShowFriendlyInvisibles = true;

    public class_270(String name) {
        this.name = name;
    }

    public class_272 method_1201() {
        return standinNameTagRule;
    }

    public boolean method_1206(class_270 other) {
        // Teams match by name here, while the game's check is true only for the very same team
        // object.
        return other != null && name.equals(other.name);
    }

    public boolean method_1199() {
        return standinShowFriendlyInvisibles;
    }

    public enum class_272 {
        /** Stand-in: tags always shown (the default rule). */
        standinAlways,
        /** Tags never shown. */
        field_1443,
        /** Tags shown only to members of the same team. */
        field_1444,
        /** Tags shown only to members of other teams. */
        field_1446
    }
}
