// Stand-in for the game's text renderer (intermediary class_327): only what this mod calls.
package net.minecraft;

public class class_327 {
    /** Pixels per character in this stand-in's fixed-width font. */
    public static final int STANDIN_CHAR_WIDTH = 6;

    /** line height */
    public final int field_2000 = 9;

    /** width of a string: 6 px per shown character; a "§x" formatting code takes no room */
    public int method_1727(String text) {
        String shown = standinVisible(text);
        // The game adds up each glyph's own advance width, so its widths differ from this fixed
        // count per character.
        return shown.codePointCount(0, shown.length()) * STANDIN_CHAR_WIDTH;
    }

    /** width of a text */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** The characters that show when the string is drawn ("§x" codes removed). */
    public static String standinVisible(String text) {
        if (text == null) return "";
        if (text.indexOf('§') < 0) return text;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
