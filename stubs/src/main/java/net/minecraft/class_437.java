// Stand-in for the game's screen (intermediary class_437): only what this mod calls, plus the
// host's entry points (standin*) that fire Fabric's per-screen events the way the game's hooks do.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;

public class class_437 implements class_4069 {
    /** Whether the host holds shift / control down (read by hasShiftDown / hasControlDown). */
    public static boolean standinShiftDown;
    public static boolean standinControlDown;

    /** client */
    public class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    public class_327 field_22793;

    private final class_2561 title;
    private final List<class_339> widgets = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    public class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 standinTitle() {
        return title;
    }

    /** hasShiftDown */
    public static boolean method_25442() {
        return standinShiftDown;
    }

    /** hasControlDown */
    public static boolean method_25441() {
        return standinControlDown;
    }

    /**
     * init(client, width, height): sets the client, text renderer and size, drops the old widgets,
     * then fires ScreenEvents.BEFORE_INIT, runs the screen's own init and fires AFTER_INIT.
     */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        widgets.clear();
        focused = null;
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** init: the screen adds its widgets here */
    protected void method_25426() {
    }

    /** addDrawableChild: drawn and clicked with the screen */
    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render: background, then the widgets (own and Fabric's extra buttons) */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 widget : allWidgets()) widget.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: nothing here (no world behind the stand-in's screens) */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** close: back to no screen */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return allWidgets();
    }

    @Override
    public void method_25395(class_364 focused) {
        this.focused = focused;
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    /** mouseClicked: the first widget that takes the click gets the focus */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : allWidgets()) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                method_25395(widget);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** mouseReleased */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    /** mouseDragged: goes to the focused widget while dragging */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /** mouseScrolled: goes to the widget under the cursor */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_339 widget : allWidgets()) {
            if (widget.method_25405(mouseX, mouseY)) return widget.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return false;
    }

    /** keyPressed: Escape closes the screen, other keys go to the focused widget */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape (key code 256) always closes here; the game's screen first asks shouldCloseOnEsc
        // and also moves focus on Tab and the arrow keys.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    // ---- host entry points ----

    /** The host draws the screen: render, then ScreenEvents.afterRender. */
    public void standinRender(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        // Only afterRender fires here; Fabric also fires beforeRender ahead of the game's render.
        ScreenEvents.afterRender(this).invoker().afterRender(this, context, mouseX, mouseY, delta);
    }

    /** The host clicks: ScreenMouseEvents.allowMouseClick may veto, else mouseClicked. */
    public boolean standinMouseClicked(double mouseX, double mouseY, int button) {
        // Only the allow event fires here; Fabric also fires beforeMouseClick and afterMouseClick
        // around the game's click.
        if (!ScreenMouseEvents.allowMouseClick(this).invoker().allowMouseClick(this, mouseX, mouseY, button)) return false;
        return method_25402(mouseX, mouseY, button);
    }

    /** The host presses a key: ScreenKeyboardEvents.allowKeyPress may veto, else keyPressed. */
    public boolean standinKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Only the allow event fires here; Fabric also fires beforeKeyPress and afterKeyPress
        // around the game's key press.
        if (!ScreenKeyboardEvents.allowKeyPress(this).invoker().allowKeyPress(this, keyCode, scanCode, modifiers)) return false;
        return method_25404(keyCode, scanCode, modifiers);
    }

    private List<class_339> allWidgets() {
        List<class_339> all = new ArrayList<>(widgets);
        all.addAll(Screens.getButtons(this));
        return all;
    }
}
