// Stand-in for the game's baked model data (intermediary class_5607), as Cobblemon's TexturedModel.create() returns it.
package net.minecraft;

import java.util.function.Supplier;

public class class_5607 {
    private final Supplier<class_630> factory;

    public class_5607(Supplier<class_630> factory) {
        this.factory = factory;
    }

    /** A fresh part tree. */
    public class_630 method_32109() {
        return factory.get();
    }
}
