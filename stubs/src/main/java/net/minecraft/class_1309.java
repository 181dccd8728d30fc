// Stand-in for the game's living entity (intermediary class_1309): only what this mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** Body yaw at the start of the current tick. */
    public float field_6220;
    /** Body yaw. */
    public float field_6283;
    public final class_8080 field_42108 = new class_8080();
    /**
     * Health, sleeping and fall flying are plain fields the host sets here, whereas the game reads
     * them from the entity's tracked data.
     */
    public float standinHealth = 20.0f;
    public boolean standinSleeping;
    public boolean standinFallFlying;
    public class_1799 standinMainHand = class_1799.field_8037;
    public class_1799 standinOffHand = class_1799.field_8037;

    public class_1309() {
    }

    public class_1309(class_1937 world) {
        super(world);
    }

    public boolean method_29504() {
        return standinHealth <= 0.0f;
    }

    public boolean method_6113() {
        return standinSleeping;
    }

    public boolean method_6128() {
        return standinFallFlying;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5810 ? standinOffHand : standinMainHand;
    }

    @Override
    public void standinTick() {
        field_6220 = field_6283;
        super.standinTick();
        double dx = method_23317() - field_6014;
        double dz = method_23321() - field_5969;
        field_42108.standinUpdate(Math.sqrt(dx * dx + dz * dz));
    }
}
