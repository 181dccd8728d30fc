// Stand-in for the game's camera (intermediary class_4184): only what this mod calls.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    /** Where the camera is; null means at the focused entity's position. */
    public class_243 standinPos;
    /** The entity the camera follows. */
    public class_1297 standinFocusedEntity;
    /** The camera's rotation. */
    public final Quaternionf standinRotation = new Quaternionf();

    /** getPos */
    public class_243 method_19326() {
        // Falls back to the entity's position; the game's camera always returns its own stored
        // position.
        if (standinPos != null) return standinPos;
        return standinFocusedEntity != null ? standinFocusedEntity.method_19538() : null;
    }

    /** getFocusedEntity */
    public class_1297 method_19331() {
        return standinFocusedEntity;
    }

    /** getRotation */
    public Quaternionf method_23767() {
        return standinRotation;
    }
}
