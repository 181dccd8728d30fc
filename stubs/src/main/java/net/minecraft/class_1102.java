// Stand-in for the game's base sound instance (intermediary class_1102): only what this mod calls.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 standinSoundEvent;
    protected final class_3419 standinSoundCategory;
    protected final class_5819 standinRandom;
    /** Repeats when it ends. */
    protected boolean field_5446;
    /** Ticks between repeats. */
    protected int field_5451;
    protected float field_5442 = 1.0f;
    protected float field_5441 = 1.0f;
    /** Plays relative to the listener (no position). */
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.standinSoundEvent = sound;
        this.standinSoundCategory = category;
        this.standinRandom = random;
    }

    @Override
    public class_3414 standinSound() {
        return standinSoundEvent;
    }

    @Override
    public class_3419 standinCategory() {
        return standinSoundCategory;
    }

    /** Host hook: volume. */
    public float standinVolume() {
        return field_5442;
    }

    /** Host hook: pitch. */
    public float standinPitch() {
        return field_5441;
    }

    /** Host hook: whether it loops. */
    public boolean standinRepeats() {
        return field_5446;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + standinSoundEvent.standinId() + ", " + standinSoundCategory
                + ", volume " + field_5442 + ", pitch " + field_5441 + (field_5446 ? ", looping" : "") + "]";
    }
}
