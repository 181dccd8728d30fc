// Stand-in for the game's clickable widget (intermediary class_339): only what this mod calls.
package net.minecraft;

public abstract class class_339 implements class_364 {
    /** width */
    public int field_22758;
    /** height */
    public int field_22759;
    /** visible */
    public boolean field_22764 = true;
    /** Whether it takes clicks. */
    public boolean standinActive = true;

    private int x;
    private int y;
    private class_2561 message;
    private boolean hovered;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX */
    public int method_46426() {
        return x;
    }

    /** getY */
    public int method_46427() {
        return y;
    }

    /** getWidth */
    public int method_25368() {
        return field_22758;
    }

    public void standinSetPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public class_2561 standinMessage() {
        return message;
    }

    /** isHovered (as of the last render) */
    public boolean method_49606() {
        return hovered;
    }

    /** setTooltip */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public class_7919 standinTooltip() {
        return tooltip;
    }

    /** render: notes the hover state, then draws the widget when visible */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = method_25405(mouseX, mouseY);
        // The tooltip set with method_47400 is never shown here; the game draws it while the
        // widget is hovered.
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget: draws nothing here; widgets override it */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** appendClickableNarrations: nothing here */
    protected void method_47399(class_6382 builder) {
    }

    /** playDownSound: silent here; widgets override it */
    public void method_25354(class_1144 soundManager) {
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return standinActive && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25354(class_310.method_1551().method_1483());
        standinOnClick(mouseX, mouseY);
        return true;
    }

    /** What a left click inside the widget does. */
    protected void standinOnClick(double mouseX, double mouseY) {
    }
}
