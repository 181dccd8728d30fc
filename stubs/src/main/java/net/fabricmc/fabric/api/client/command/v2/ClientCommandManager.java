// Stand-in for Fabric API's ClientCommandManager: literal/argument builders, plus the dispatcher the host types commands into.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;
import standin.StandinServer;

public final class ClientCommandManager {
    private ClientCommandManager() {
    }

    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The client command dispatcher; built (firing ClientCommandRegistrationCallback) on first use after a rebuild. */
    public static CommandDispatcher<FabricClientCommandSource> standinDispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        }
        return dispatcher;
    }

    /** Drops the dispatcher so the next use builds it again (the game does so on each join). */
    public static void standinRebuild() {
        dispatcher = null;
    }

    /**
     * The player types a command ("/x ..." or "x ..."). A client command runs here, its errors shown
     * in red in chat; any other command goes to the server (ClientSendMessageEvents.COMMAND, then
     * StandinServer.commands). Returns the command result (0 for an error or a server command).
     */
    public static int standinRun(String input) {
        String command = input.startsWith("/") ? input.substring(1) : input;
        CommandDispatcher<FabricClientCommandSource> d = standinDispatcher();
        int space = command.indexOf(' ');
        String root = space < 0 ? command : command.substring(0, space);
        if (d.getRoot().getChild(root) == null) {
            ClientSendMessageEvents.COMMAND.invoker().onSendCommand(command);
            StandinServer.standinCommand(command);
            return 0;
        }
        try {
            return d.execute(command, new FabricClientCommandSource());
        } catch (CommandSyntaxException e) {
            error(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error("An unexpected error occurred trying to execute that command: " + e);
        }
        return 0;
    }

    private static void error(String message) {
        class_310.method_1551().standinChat.add(class_2561.method_43470(message).method_27692(class_124.field_1061));
    }
}
