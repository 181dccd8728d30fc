// Stand-in for Fabric API's ClientSendMessageEvents: only what this mod uses.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {
    }

    /** Fired with a command (without the leading slash) that is sent to the server. */
    public static final Event<Command> COMMAND = new Event<>(listeners -> command -> {
        for (Command l : listeners) l.onSendCommand(command);
    });

    @FunctionalInterface
    public interface Command {
        void onSendCommand(String command);
    }
}
