// Stand-in for Fabric API's FabricClientCommandSource: only what this mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class FabricClientCommandSource {
    /** Shows a feedback line in the player's chat. */
    public void sendFeedback(class_2561 message) {
        class_310.method_1551().standinChat.add(message);
    }

    public class_746 getPlayer() {
        return class_310.method_1551().field_1724;
    }
}
