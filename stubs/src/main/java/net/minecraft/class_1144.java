// Stand-in for the game's sound manager (intermediary class_1144): only what this mod calls. Plays no audio; records.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** Host hook: every sound instance handed to play, in order. */
    public final List<class_1113> standinPlayed = new ArrayList<>();
    /** Host hook: the sounds played and not stopped since. */
    public final List<class_1113> standinPlaying = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        standinPlayed.add(sound);
        // Sounds never end on their own here, so a non-looping sound stays listed until it is
        // stopped.
        standinPlaying.add(sound);
    }

    public void method_4870(class_1113 sound) {
        standinPlaying.remove(sound);
    }

    /** Stops every playing sound with this id (any when null) in this category (any when null). */
    public void method_4875(class_2960 id, class_3419 category) {
        standinPlaying.removeIf(s -> (id == null || id.equals(s.standinSound().standinId()))
                && (category == null || category == s.standinCategory()));
    }
}
