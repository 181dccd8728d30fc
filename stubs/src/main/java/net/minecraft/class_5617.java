// Stand-in for the game's entity renderer factory (intermediary class_5617, with its context class_5618): only a type in Fabric's feature renderer registration event.
package net.minecraft;

public interface class_5617 {
    /** The context renderers are built with. */
    class class_5618 {
    }
}
