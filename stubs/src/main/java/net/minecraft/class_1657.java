// Stand-in for the game's player entity (intermediary class_1657): only what this mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    public boolean standinSpectator;
    /** Host hook: data of the Pokémon (or other entity) riding the left / right shoulder. */
    public class_2487 standinShoulderLeft = new class_2487();
    public class_2487 standinShoulderRight = new class_2487();

    public class_1657(class_1937 world, UUID uuid, String name) {
        super(world);
        this.standinUuid = uuid;
        this.standinName = class_2561.method_43470(name);
        this.standinHeight = 1.8f;
        this.standinEyeHeight = 1.62f;
    }

    /** Shows a message to this player; a plain player shows nothing (the client's own player does). */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    public boolean method_7325() {
        return standinSpectator;
    }

    public class_2487 method_7356() {
        return standinShoulderLeft;
    }

    public class_2487 method_7308() {
        return standinShoulderRight;
    }
}
