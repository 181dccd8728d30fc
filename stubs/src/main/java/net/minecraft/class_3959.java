// Stand-in for the game's raycast context (intermediary class_3959, with class_3960 and class_242): only what this mod calls.
package net.minecraft;

/** A ray from start to end and what it should collide with. */
public class class_3959 {
    public final class_243 standinStart;
    public final class_243 standinEnd;
    /**
     * Only one shape type and one fluid handling constant exist in this stub; the game's enums
     * offer several.
     */
    public final class_3960 standinShape;
    public final class_242 standinFluid;
    public final class_1297 standinEntity;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.standinStart = start;
        this.standinEnd = end;
        this.standinShape = shape;
        this.standinFluid = fluid;
        this.standinEntity = entity;
    }

    /** Which block shape the ray collides with. */
    public enum class_3960 {
        /** The block's visual shape. */
        field_17558
    }

    /** Whether the ray stops at fluids. */
    public enum class_242 {
        /** Fluids are ignored. */
        field_1348
    }
}
