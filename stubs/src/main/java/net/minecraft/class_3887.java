// Stand-in for the game's feature renderer (intermediary class_3887): only what this mod calls.
package net.minecraft;

public abstract class class_3887<T, M> {
    private final class_3883<T, M> context;

    public class_3887(class_3883<T, M> context) {
        this.context = context;
    }

    /** getContextModel */
    public M method_17165() {
        return context.standinModel();
    }

    /** render */
    public abstract void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
                                     float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);
}
