// Stand-in for Cloth Config's IntFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    public IntFieldBuilder(class_2561 fieldName, int value) {
        super(fieldName, value);
    }

    public AbstractConfigListEntry<Integer> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer, null);
    }
}
