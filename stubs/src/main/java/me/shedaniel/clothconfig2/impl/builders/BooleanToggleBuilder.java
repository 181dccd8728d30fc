// Stand-in for Cloth Config's BooleanToggleBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.class_2561;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    public BooleanToggleBuilder(class_2561 fieldName, boolean value) {
        super(fieldName, value);
    }

    public BooleanListEntry build() {
        // Drops any error supplier, which Cloth Config's build attaches.
        return new BooleanListEntry(fieldName, value, defaultValue, tooltip, saveConsumer);
    }
}
