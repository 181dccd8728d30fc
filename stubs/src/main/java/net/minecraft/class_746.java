// Stand-in for the game's client player (intermediary class_746): only what this mod calls.
package net.minecraft;

import java.util.UUID;

/** The player this client controls. */
public class class_746 extends class_742 {
    public class_746(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }

    /** Chat line, or the action bar when overlay is true. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // Each message is appended to a list here. The game instead sets the HUD's overlay message
        // or adds a chat line.
        class_310 client = class_310.method_1551();
        if (overlay) client.standinActionBar.add(message);
        else client.standinChat.add(message);
    }
}
