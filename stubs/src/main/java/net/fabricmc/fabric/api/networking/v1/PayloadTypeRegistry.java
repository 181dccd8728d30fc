// Stand-in for Fabric API's PayloadTypeRegistry: keeps each payload id's codec per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry("play C2S");
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry("play S2C");

    private final String direction;
    private final Map<String, class_9139<? super class_2540, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /** Payloads the client sends to the server. */
    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    /** Payloads the server sends to the client. */
    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    /** Registers the codec of one payload id; an id registered twice in one direction throws. */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        String key = id.id().toString();
        if (codecs.containsKey(key)) {
            throw new IllegalArgumentException("Packet type " + key + " is already registered for " + direction);
        }
        codecs.put(key, codec);
    }

    /** The codec registered for a channel id ("namespace:path"), or null. */
    public class_9139<? super class_2540, ? extends class_8710> standinCodec(String id) {
        return codecs.get(id);
    }
}
