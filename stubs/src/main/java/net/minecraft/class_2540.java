// Stand-in for the game's packet buffer (intermediary class_2540): only what this mod calls. Really reads/writes over Netty.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.StandinWrappedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A Netty buffer with the game's extra encodings (var ints, strings, UUIDs). */
public class class_2540 extends StandinWrappedByteBuf {
    private static final int DEFAULT_MAX_STRING = 32767;

    public class_2540(ByteBuf buf) {
        super(buf);
    }

    /** Writes a VarInt: 7 bits a byte, low bits first, high bit set while more bytes follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** Reads a VarInt of at most 5 bytes. */
    public int method_10816() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            // This throws IllegalStateException, while the game throws a plain RuntimeException,
            // so only handlers that catch RuntimeException or wider fit both.
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return result;
    }

    /** Writes a string as its UTF-8 byte count (VarInt) and the bytes; at most 32767 characters. */
    public class_2540 method_10814(String value) {
        if (value.length() > DEFAULT_MAX_STRING) {
            // This throws IllegalArgumentException, while the game's buffer throws Netty's
            // EncoderException.
            throw new IllegalArgumentException("String of " + value.length() + " characters exceeds " + DEFAULT_MAX_STRING);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** Reads a string of at most 32767 characters. */
    public String method_19772() {
        return method_10800(DEFAULT_MAX_STRING);
    }

    /** Reads a string of at most maxLength characters; longer or malformed input throws. */
    public String method_10800(int maxLength) {
        int byteLength = method_10816();
        long maxBytes = (long) maxLength * 3;
        if (byteLength > maxBytes) {
            // These checks throw IllegalStateException, while the game's buffer throws Netty's
            // DecoderException for the same cases.
            throw new IllegalStateException("String of " + byteLength + " bytes exceeds " + maxBytes);
        }
        if (byteLength < 0) throw new IllegalStateException("Negative string length " + byteLength);
        if (byteLength > readableBytes()) {
            throw new IllegalStateException("String needs " + byteLength + " bytes, only " + readableBytes() + " left");
        }
        byte[] bytes = new byte[byteLength];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String of " + s.length() + " characters exceeds " + maxLength);
        }
        return s;
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        writeByte(value);
        return this;
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    public class_2540 method_52941(float value) {
        writeFloat(value);
        return this;
    }

    public class_2540 method_52940(double value) {
        writeDouble(value);
        return this;
    }

    public class_2540 method_52994(int length) {
        skipBytes(length);
        return this;
    }
}
