// Stand-in for the game's positioned sound instance (intermediary class_1109): only what this mod calls.
package net.minecraft;

public class class_1109 extends class_1102 {
    private class_1109(class_3414 sound, float volume, float pitch) {
        super(sound, class_3419.standinOther, class_5819.method_43047());
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_18936 = true;
    }

    /** A listener-relative sound with the given pitch and volume. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }

    /** A listener-relative sound with the given pitch at full volume. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        // The game's version of this factory uses volume 0.25, not 1, and both factories there
        // play in the master category.
        return new class_1109(sound, 1.0f, pitch);
    }
}
