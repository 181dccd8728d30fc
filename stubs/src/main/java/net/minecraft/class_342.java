// Stand-in for the game's text field widget (intermediary class_342): only what this mod calls.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setText (cut to the max length) */
    public void method_1852(String text) {
        // The game also checks the text against its predicate first, moves the cursor to the end
        // and notifies its change listener; this stub does none of these.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setMaxLength (cuts the current text) */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /** setEditable */
    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public boolean standinEditable() {
        return editable;
    }

    /** Types characters at the end, as the user would; ignored when not editable or hidden. */
    public void standinType(String typed) {
        if (!editable || !field_22764) return;
        method_1852(text + typed);
    }

    /** Plain field look: a bordered box with the text. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, 0xFFA0A0A0);
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        context.method_51433(textRenderer, text, x + 4, y + (field_22759 - 8) / 2, editable ? 0xE0E0E0 : 0x707070, true);
    }
}
