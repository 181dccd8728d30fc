// Stand-in for the game's text formatting codes (intermediary class_124): only what this mod calls.
// The constants the mod names carry their intermediary names; the others (which the mod reaches
// through entries) carry plain English names.
package net.minecraft;

public enum class_124 {
    BLACK("black", '0', 0, 0x000000),
    DARK_BLUE("dark_blue", '1', 1, 0x0000AA),
    DARK_GREEN("dark_green", '2', 2, 0x00AA00),
    DARK_AQUA("dark_aqua", '3', 3, 0x00AAAA),
    DARK_RED("dark_red", '4', 4, 0xAA0000),
    DARK_PURPLE("dark_purple", '5', 5, 0xAA00AA),
    GOLD("gold", '6', 6, 0xFFAA00),
    GRAY("gray", '7', 7, 0xAAAAAA),
    DARK_GRAY("dark_gray", '8', 8, 0x555555),
    BLUE("blue", '9', 9, 0x5555FF),
    /** green */
    field_1060("green", 'a', 10, 0x55FF55),
    AQUA("aqua", 'b', 11, 0x55FFFF),
    /** red */
    field_1061("red", 'c', 12, 0xFF5555),
    LIGHT_PURPLE("light_purple", 'd', 13, 0xFF55FF),
    /** yellow */
    field_1065("yellow", 'e', 14, 0xFFFF55),
    /** white */
    field_1068("white", 'f', 15, 0xFFFFFF),
    OBFUSCATED("obfuscated", 'k'),
    /** bold */
    field_1067("bold", 'l'),
    STRIKETHROUGH("strikethrough", 'm'),
    UNDERLINE("underline", 'n'),
    ITALIC("italic", 'o'),
    RESET("reset", 'r', -1, null);

    private final String standinName;
    private final char code;
    private final boolean modifier;
    private final int colorIndex;
    private final Integer colorValue;

    class_124(String name, char code, int colorIndex, Integer colorValue) {
        this.standinName = name;
        this.code = code;
        this.modifier = false;
        this.colorIndex = colorIndex;
        this.colorValue = colorValue;
    }

    class_124(String name, char code) {
        this.standinName = name;
        this.code = code;
        this.modifier = true;
        this.colorIndex = -1;
        this.colorValue = null;
    }

    /** isColor */
    public boolean method_543() {
        return !modifier && this != RESET;
    }

    /** getColorValue: RGB, or null for modifiers and reset */
    public Integer method_532() {
        return colorValue;
    }

    /** getColorIndex: 0..15 for colours, -1 otherwise */
    public int method_536() {
        return colorIndex;
    }

    /** The lowercase name used in JSON text ("green", "bold", ...). */
    public String standinName() {
        return standinName;
    }

    /** The character after '§'. */
    public char standinCode() {
        return code;
    }

    public static class_124 standinByName(String name) {
        for (class_124 f : values()) if (f.standinName.equalsIgnoreCase(name)) return f;
        return null;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
