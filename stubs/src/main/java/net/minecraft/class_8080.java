// Stand-in for the game's limb animator (intermediary class_8080): only what this mod calls.
package net.minecraft;

public class class_8080 {
    private float speed;

    /** How fast the limbs swing (0 standing still, up to 1). */
    public float method_48566() {
        return speed;
    }

    /** Host hook (also called by the stand-in world tick): sets the swing speed from the distance moved in a tick. */
    public void standinUpdate(double distanceMoved) {
        // Sets the speed outright here, where the game moves it only part of the way toward this
        // target each tick.
        speed = (float) Math.min(1.0, distanceMoved * 4.0);
    }
}
