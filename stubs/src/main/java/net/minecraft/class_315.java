// Stand-in for the game's options (intermediary class_315): only what this mod calls.
package net.minecraft;

public class class_315 {
    /** The HUD is hidden (F1). */
    public boolean field_1842;
    /** Movement keys: jump, sneak, forward, back, left, right. */
    public final class_304 field_1903 = movement("key.jump", 32);
    public final class_304 field_1832 = movement("key.sneak", 340);
    public final class_304 field_1894 = movement("key.forward", 87);
    public final class_304 field_1881 = movement("key.back", 83);
    public final class_304 field_1849 = movement("key.left", 65);
    public final class_304 field_1913 = movement("key.right", 68);
    private final class_7172<Integer> fov = new class_7172<>(70);
    /** Host hook: the camera perspective. */
    public class_5498 standinPerspective = class_5498.standinFirstPerson;

    private static class_304 movement(String key, int code) {
        return new class_304(key, class_3675.class_307.field_1668, code, "key.categories.movement");
    }

    /** Field of view in degrees. */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_5498 method_31044() {
        return standinPerspective;
    }
}
