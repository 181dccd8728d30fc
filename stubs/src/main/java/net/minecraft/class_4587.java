// Stand-in for the game's matrix stack (intermediary class_4587): only what this mod calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4587 {
    /** The draw context this stack belongs to, or null; lets code holding only the stack paint. */
    public class_332 standinContext;

    /**
     * Each entry is only a position matrix; the game's stack also keeps a normal matrix with every
     * entry.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    /** push */
    public void method_22903() {
        stack.push(new Matrix4f(stack.peek()));
    }

    /** pop */
    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("matrix stack underflow");
        stack.pop();
    }

    /** translate (double) */
    public void method_22904(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    /** translate (float) */
    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /** The current transform applied to a point (x, y, 0). */
    public Vector3f standinTransform(float x, float y) {
        return stack.peek().transformPosition(new Vector3f(x, y, 0f));
    }

    /** The current x scale, e.g. for recording the size text is drawn at. */
    public float standinScaleX() {
        return stack.peek().getScale(new Vector3f()).x;
    }

    /** How many pushes are open (0 when balanced). */
    public int standinDepth() {
        return stack.size() - 1;
    }
}
