// Stand-in for the game's client-side player (intermediary class_742): only what this mod calls.
package net.minecraft;

import java.util.UUID;

/** Any player as the client sees it (the client's own or another). */
public class class_742 extends class_1657 {
    public class_742(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }
}
