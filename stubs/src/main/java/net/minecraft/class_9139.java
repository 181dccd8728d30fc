// Stand-in for the game's packet codec (intermediary class_9139): only what this mod calls.
package net.minecraft;

/** Reads a V from a buffer B and writes one back. */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec from an encoder taking (value, buffer) and a decoder taking the buffer. */
    static <B, V> class_9139<B, V> method_56438(StandinValueFirstEncoder<B, V> encoder, StandinDecoder<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(value, buf);
            }
        };
    }

    /** Writes value into buf (value first). */
    @FunctionalInterface
    interface StandinValueFirstEncoder<B, V> {
        void encode(V value, B buf);
    }

    /** Reads a value from buf. */
    @FunctionalInterface
    interface StandinDecoder<B, V> {
        V decode(B buf);
    }
}
