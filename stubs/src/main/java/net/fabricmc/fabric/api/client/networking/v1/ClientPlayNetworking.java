// Stand-in for Fabric API's ClientPlayNetworking: receivers by payload id, and sending through the registered C2S codec to standin.StandinServer.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import standin.StandinServer;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    private static final Map<String, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /**
     * Registers the receiver of one S2C payload id. The payload type must be registered first; a
     * second receiver for the same id is refused (false).
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        String key = type.id().toString();
        if (PayloadTypeRegistry.playS2C().standinCodec(key) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + key + "\" for play S2C");
        }
        if (RECEIVERS.containsKey(key)) return false;
        RECEIVERS.put(key, handler);
        return true;
    }

    /** True while connected to a server that declared this channel. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return StandinServer.canReceive(type.id().toString());
    }

    /** Encodes the payload with its registered C2S codec and hands the bytes to the server. */
    public static void send(class_8710 payload) {
        String key = payload.method_56479().id().toString();
        @SuppressWarnings("unchecked")
        class_9139<class_2540, class_8710> codec =
                (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playC2S().standinCodec(key);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + key + " is not registered for play C2S");
        }
        if (!StandinServer.isConnected()) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new class_2540(raw), payload);
        StandinServer.standinReceive(key, ByteBufUtil.getBytes(raw));
    }

    /** The receiver registered for a channel id, or null (used by the stand-in server). */
    public static PlayPayloadHandler<?> standinReceiver(String id) {
        return RECEIVERS.get(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Context here offers only client(), while Fabric's Context also gives player() and
     * responseSender().
     */
    public interface Context {
        class_310 client();
    }
}
