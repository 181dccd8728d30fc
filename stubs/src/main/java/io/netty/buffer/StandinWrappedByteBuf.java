// Stand-in helper (not part of Netty): opens Netty 4.1's package-private WrappedByteBuf, which hands every call on to the
// buffer it wraps, to the stand-in of the game's packet buffer (class_2540).
package io.netty.buffer;

public class StandinWrappedByteBuf extends WrappedByteBuf {
    protected StandinWrappedByteBuf(ByteBuf buf) {
        super(buf);
    }
}
