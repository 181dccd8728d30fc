// Stand-in for the game's render layer (intermediary class_1921): only what this mod calls.
package net.minecraft;

public class class_1921 {
    private final String kind;
    private final class_2960 texture;

    private class_1921(String kind, class_2960 texture) {
        this.kind = kind;
        this.texture = texture;
    }

    /** The translucent entity layer for a texture. */
    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("entity_translucent", texture);
    }

    public class_2960 standinTexture() {
        return texture;
    }

    @Override
    public String toString() {
        return kind + "[" + texture + "]";
    }
}
