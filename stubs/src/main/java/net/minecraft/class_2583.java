// Stand-in for the game's text style (intermediary class_2583): only what this mod calls.
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null);

    /**
     * The game's style also holds an insertion string, which this stub lacks, so an insertion
     * never survives a with-call or a parent merge.
     */
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final class_2960 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                       Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    /** withColor (RGB) */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    /** withBold */
    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    /** withItalic */
    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    /** withFont */
    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    /** A formatting code applied: a colour sets the colour, a modifier sets its flag, reset clears all. */
    public class_2583 standinWithFormatting(class_124 f) {
        if (f == class_124.RESET) return field_24360;
        if (f.method_543()) {
            return new class_2583(f.method_532(), bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
        }
        return new class_2583(color,
                f == class_124.field_1067 ? Boolean.TRUE : bold,
                f == class_124.ITALIC ? Boolean.TRUE : italic,
                f == class_124.UNDERLINE ? Boolean.TRUE : underlined,
                f == class_124.STRIKETHROUGH ? Boolean.TRUE : strikethrough,
                f == class_124.OBFUSCATED ? Boolean.TRUE : obfuscated,
                clickEvent, hoverEvent, font);
    }

    /** This style with every unset property taken from {@code parent}. */
    public class_2583 standinWithParent(class_2583 parent) {
        if (parent == null || parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                font != null ? font : parent.font);
    }

    /** RGB colour, or null when unset. */
    public Integer standinColor() {
        return color;
    }

    public boolean standinBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean standinItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public boolean standinUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public boolean standinStrikethrough() {
        return Boolean.TRUE.equals(strikethrough);
    }

    public boolean standinObfuscated() {
        return Boolean.TRUE.equals(obfuscated);
    }

    public class_2558 standinClickEvent() {
        return clickEvent;
    }

    public class_2568 standinHoverEvent() {
        return hoverEvent;
    }

    public class_2960 standinFont() {
        return font;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
                && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }
}
