// Stand-in for the game's resource (intermediary class_3298): only what this mod calls.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** One resource's bytes. */
public class class_3298 {
    private final byte[] bytes;

    public class_3298(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream method_14482() throws IOException {
        return new ByteArrayInputStream(bytes);
    }
}
