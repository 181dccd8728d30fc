// Stand-in for the game's player model (intermediary class_591): only what this mod calls (the posed limbs).
package net.minecraft;

import java.util.Map;

/**
 * Six childless limbs only; the game's model adds hat, sleeve and trouser layers.
 */
public class class_591<T> {
    /** head */
    public final class_630 field_3398 = new class_630(Map.of());
    /** body */
    public final class_630 field_3391 = new class_630(Map.of());
    /** right arm */
    public final class_630 field_3401 = new class_630(Map.of());
    /** left arm */
    public final class_630 field_27433 = new class_630(Map.of());
    /** right leg */
    public final class_630 field_3392 = new class_630(Map.of());
    /** left leg */
    public final class_630 field_3397 = new class_630(Map.of());
}
