// Stand-in for Fabric API's ClientReceiveMessageEvents: only what this mod uses.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {
    }

    /** Each listener gets the previous listener's result; the last result is what is shown. */
    public static final Event<ModifyGame> MODIFY_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (ModifyGame l : listeners) message = l.modifyReceivedGameMessage(message, overlay);
        return message;
    });

    @FunctionalInterface
    public interface ModifyGame {
        class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
    }
}
