// Stand-in for the game's particle base class (intermediary class_703): only that it exists (Cobblemon's
// ParticleStorm extends it; this mod's ParticleAccessor mixin targets it).
package net.minecraft;

public abstract class class_703 {
    /**
     * Takes no world or position, unlike the game's particle constructor.
     */
    protected class_703() {
    }
}
