// Stand-in for the game's entity (intermediary class_1297): only what this mod calls.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    /** Host hook: the entity's UUID. */
    public UUID standinUuid = UUID.randomUUID();
    /** Host hook: the world the entity is in (set when a world adds it). */
    public class_1937 standinWorld;
    /** Host hook: the name (null gives the literal "Entity"). */
    public class_2561 standinName;
    /** Host hook: a custom name shown instead of the name, or null. */
    public class_2561 standinCustomName;
    /** Host hook: the scoreboard team, or null. */
    public class_270 standinTeam;
    public boolean standinRemoved;
    public boolean standinInvisible;
    public boolean standinSneaking;
    public boolean standinSprinting;
    public boolean standinSwimming;
    public boolean standinOnGround;
    public float standinHeight = 1.0f;
    public float standinEyeHeight = 0.85f;
    public float standinPitch;

    private double x;
    private double y;
    private double z;
    private float yaw;
    private class_243 velocity = class_243.field_1353;
    private final class_2945 dataTracker = new class_2945();

    /** Position at the start of the current tick (for interpolation). */
    public double field_6014;
    public double field_6036;
    public double field_5969;
    /** Yaw at the start of the current tick. */
    public float field_5982;
    /** Distance fallen since last on the ground. */
    public float field_6017;

    public class_1297() {
    }

    public class_1297(class_1937 world) {
        this.standinWorld = world;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return standinUuid;
    }

    public class_1937 method_37908() {
        return standinWorld;
    }

    public class_2561 method_5477() {
        // In the game this method returns the custom name when one is set; this stub ignores
        // standinCustomName here and honours it only in method_5476. In the game, method_5476 also
        // styles that name with the scoreboard team's formatting, which this stub leaves out.
        return standinName != null ? standinName : class_2561.method_43470("Entity");
    }

    public class_2561 method_5476() {
        return standinCustomName != null ? standinCustomName : method_5477();
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_33571() {
        return new class_243(x, y + standinEyeHeight, z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_1923 method_31476() {
        return new class_1923(Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16));
    }

    public float method_36454() {
        return yaw;
    }

    /** Unit vector the entity looks along (yaw 0 faces +z, pitch positive looks down). */
    public class_243 method_5720() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(standinPitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public boolean method_24828() {
        return standinOnGround;
    }

    public float method_17682() {
        return standinHeight;
    }

    public boolean method_31481() {
        return standinRemoved;
    }

    public boolean method_5767() {
        return standinInvisible;
    }

    /** Invisible to player: invisible, unless player spectates or is a teammate whose team shows invisible friends. */
    public boolean method_5756(class_1657 player) {
        if (player.method_7325()) return false;
        class_270 team = method_5781();
        if (team != null && player.method_5781() != null && team.method_1206(player.method_5781()) && team.method_1199()) {
            return false;
        }
        return method_5767();
    }

    public class_270 method_5781() {
        return standinTeam;
    }

    public boolean method_5715() {
        return standinSneaking;
    }

    public boolean method_18276() {
        // In the game this reads the entity's crouching pose, a separate state from the sneaking
        // flag that method_5715 reads; this stub returns standinSneaking from both.
        return standinSneaking;
    }

    public boolean method_5624() {
        return standinSprinting;
    }

    public boolean method_5681() {
        return standinSwimming;
    }

    public class_2945 method_5841() {
        return dataTracker;
    }

    /** Host hook: places the entity (previous position too, so nothing interpolates). */
    public void standinSetPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
    }

    /** Host hook: moves the entity within a tick (the previous position stays). */
    public void standinMoveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host hook: sets the yaw (and previous yaw). */
    public void standinSetYaw(float yaw) {
        this.yaw = yaw;
        this.field_5982 = yaw;
    }

    /**
     * One tick, run by the stand-in world: the current position becomes the previous one, then the
     * entity moves by its velocity (no gravity, no collisions).
     */
    public void standinTick() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        x += velocity.field_1352;
        y += velocity.field_1351;
        z += velocity.field_1350;
        // field_6017 only grows here and never goes back to 0; the game resets fall distance when
        // the entity lands.
        if (velocity.field_1351 < 0 && !standinOnGround) field_6017 -= (float) velocity.field_1351;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
