// Stand-in server for the host and tests (not a game class): declares channels, collects what the client sends, delivers S2C payloads.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class StandinServer {
    private StandinServer() {
    }

    /** One payload the client sent: its channel id ("namespace:path") and encoded bytes. */
    public record Sent(String channel, byte[] bytes) {
    }

    /** Every payload the client sent while connected, in order. */
    public static final List<Sent> sent = new ArrayList<>();
    /** Every command the client sent to the server (client-side commands excluded), without the slash. */
    public static final List<String> commands = new ArrayList<>();

    private static final Set<String> declared = new LinkedHashSet<>();
    private static final PacketSender SENDER = new PacketSender() {
    };
    private static class_634 handler;

    /** Declares a channel the server listens on; while connected this fires C2SPlayChannelEvents.REGISTER. */
    public static void declare(String channel) {
        if (!declared.add(channel) || handler == null) return;
        List<class_2960> ids = new ArrayList<>();
        ids.add(identifier(channel));
        C2SPlayChannelEvents.REGISTER.invoker().onChannelRegister(handler, SENDER, class_310.method_1551(), ids);
    }

    /** Connects the client: the client commands are rebuilt, then ClientPlayConnectionEvents.JOIN fires. */
    public static void join() {
        if (handler != null) return;
        handler = new class_634();
        ClientCommandManager.standinRebuild();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, SENDER, class_310.method_1551());
    }

    /** Disconnects the client: fires ClientPlayConnectionEvents.DISCONNECT. Declared channels stay. */
    public static void leave() {
        if (handler == null) return;
        class_634 old = handler;
        handler = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(old, class_310.method_1551());
    }

    public static boolean isConnected() {
        return handler != null;
    }

    /** True while connected and the channel is declared. */
    public static boolean canReceive(String channel) {
        return handler != null && declared.contains(channel);
    }

    /** Forgets channels, sent payloads and commands, and disconnects without firing events. */
    public static void reset() {
        handler = null;
        declared.clear();
        sent.clear();
        commands.clear();
    }

    /** Called by ClientPlayNetworking.send with the encoded bytes. */
    public static void standinReceive(String channel, byte[] bytes) {
        sent.add(new Sent(channel, bytes));
    }

    /** Called when the player sends a command that is not a client-side command. */
    public static void standinCommand(String command) {
        commands.add(command);
    }

    /** The payloads sent on one channel, in order. */
    public static List<Sent> sentOn(String channel) {
        List<Sent> out = new ArrayList<>();
        for (Sent s : sent) if (s.channel().equals(channel)) out.add(s);
        return out;
    }

    /** Decodes a sent payload back with the registered C2S codec. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T decode(Sent s) {
        return (T) decodeWith(PayloadTypeRegistry.playC2S(), "play C2S", s.channel(), s.bytes());
    }

    /**
     * Hands S2C bytes to the client: decodes them with the registered S2C codec (every byte must be
     * read) and calls the registered receiver. False when no receiver is registered.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean deliver(String id, byte[] bytes) {
        class_8710 payload = decodeWith(PayloadTypeRegistry.playS2C(), "play S2C", id, bytes);
        ClientPlayNetworking.PlayPayloadHandler receiver = ClientPlayNetworking.standinReceiver(id);
        if (receiver == null) return false;
        ClientPlayNetworking.Context context = () -> class_310.method_1551();
        // The receiver runs at once on the calling thread; Fabric runs play payload receivers on
        // the client thread.
        receiver.receive(payload, context);
        return true;
    }

    public static boolean deliver(class_2960 id, byte[] bytes) {
        return deliver(id.toString(), bytes);
    }

    /** Encodes a payload with its registered S2C codec, then delivers the bytes. */
    public static boolean deliver(class_8710 payload) {
        String id = payload.method_56479().id().toString();
        return deliver(id, encode(payload));
    }

    /** Encodes a payload with its registered S2C codec. */
    @SuppressWarnings("unchecked")
    public static byte[] encode(class_8710 payload) {
        String id = payload.method_56479().id().toString();
        class_9139<class_2540, class_8710> codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playS2C().standinCodec(id);
        if (codec == null) throw new IllegalArgumentException("No play S2C payload type registered for " + id);
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new class_2540(raw), payload);
        return ByteBufUtil.getBytes(raw);
    }

    /** A game (system) message from the server: ClientReceiveMessageEvents.MODIFY_GAME, then chat or the action bar. */
    public static void sendGameMessage(class_2561 message, boolean overlay) {
        class_2561 shown = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
        class_310 client = class_310.method_1551();
        (overlay ? client.standinActionBar : client.standinChat).add(shown);
    }

    @SuppressWarnings("unchecked")
    private static class_8710 decodeWith(PayloadTypeRegistry registry, String direction, String id, byte[] bytes) {
        class_9139<class_2540, class_8710> codec = (class_9139<class_2540, class_8710>) registry.standinCodec(id);
        if (codec == null) throw new IllegalArgumentException("No " + direction + " payload type registered for " + id);
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        class_8710 payload = codec.decode(new class_2540(raw));
        if (raw.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected, found " + raw.readableBytes() + " bytes extra");
        }
        return payload;
    }

    private static class_2960 identifier(String channel) {
        int colon = channel.indexOf(':');
        return colon < 0 ? class_2960.method_60655("minecraft", channel)
                : class_2960.method_60655(channel.substring(0, colon), channel.substring(colon + 1));
    }
}
