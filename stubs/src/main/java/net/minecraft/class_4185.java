// Stand-in for the game's button widget (intermediary class_4185): only what this mod calls.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    /** default narration: the button's message */
    public static final class_7841 field_40754 = Supplier::get;

    private final class_4241 onPress;
    /**
     * Kept but never read in this stub, unlike the game's button, which builds its narration from
     * it.
     */
    private final class_7841 narrationSupplier;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.narrationSupplier = narrationSupplier;
    }

    /** Runs the press action, as a click on the button does. */
    public void standinPress() {
        onPress.onPress(this);
    }

    @Override
    protected void standinOnClick(double mouseX, double mouseY) {
        standinPress();
    }

    /** Plain button look: a box with the message centred. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        // A flat filled box, unlike the game's button, which draws a textured sprite.
        context.method_25294(x, y, x + field_22758, y + field_22759, method_49606() ? 0xFF707070 : 0xFF404040);
        class_327 tr = class_310.method_1551().field_1772;
        class_2561 message = standinMessage();
        context.method_51439(tr, message, x + (field_22758 - tr.method_27525(message)) / 2, y + (field_22759 - 8) / 2, 0xFFFFFFFF, true);
    }

    /** What a press does. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builds the narration from the default one. */
    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> defaultNarration);
    }
}
