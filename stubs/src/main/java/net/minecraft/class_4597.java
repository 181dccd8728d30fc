// Stand-in for the game's vertex consumer provider (intermediary class_4597): only what this mod calls.
package net.minecraft;

import java.util.List;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** A provider for the host that keeps the layers asked for and hands out consumers that draw nothing. */
    static class_4597 standinRecording(List<class_1921> asked) {
        return layer -> {
            asked.add(layer);
            return new class_4588() { };
        };
    }
}
