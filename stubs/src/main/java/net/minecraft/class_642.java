// Stand-in for the game's server list entry (intermediary class_642): only what this mod calls.
package net.minecraft;

/** The multiplayer server the client is on. */
public class class_642 {
    /** The entry's string the mod keys a server's worlds by. */
    public String field_3761;

    public class_642(String value) {
        this.field_3761 = value;
    }
}
