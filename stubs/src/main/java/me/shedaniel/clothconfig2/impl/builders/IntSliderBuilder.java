// Stand-in for Cloth Config's IntSliderBuilder: values are kept within the slider's range.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class IntSliderBuilder extends FieldBuilder<Integer, IntSliderBuilder> {
    private final int min;
    private final int max;

    public IntSliderBuilder(class_2561 fieldName, int value, int min, int max) {
        super(fieldName, value);
        this.min = min;
        this.max = max;
    }

    public AbstractConfigListEntry<Integer> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer,
                v -> Math.max(min, Math.min(max, v)));
    }
}
