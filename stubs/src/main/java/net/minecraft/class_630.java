// Stand-in for the game's model part (intermediary class_630): only what this mod calls. Rendering
// draws nothing; it counts the renders of the part and its visible children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_630 {
    /** pivot x / y / z */
    public float field_3657;
    public float field_3656;
    public float field_3655;
    /** pitch / yaw / roll (radians) */
    public float field_3654;
    public float field_3675;
    public float field_3674;
    /** Whether the part (and its children) render. */
    public boolean standinVisible = true;
    /** children by name */
    public final Map<String, class_630> field_3661;
    /** How many times this part has been rendered. */
    public int standinRenderCount;

    public class_630(Map<String, class_630> children) {
        this.field_3661 = new LinkedHashMap<>(children);
    }

    /** render (matrices, consumer, light, overlay, ARGB colour) */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Pivot and angles are ignored and the matrices never pushed; the game's part transforms
        // by them before drawing.
        if (!standinVisible) return;
        standinRenderCount++;
        for (class_630 child : field_3661.values()) child.method_22699(matrices, vertices, light, overlay, color);
    }
}
