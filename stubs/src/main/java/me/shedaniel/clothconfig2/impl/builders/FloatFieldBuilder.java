// Stand-in for Cloth Config's FloatFieldBuilder: a value outside min/max is an error that blocks saving.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class FloatFieldBuilder extends FieldBuilder<Float, FloatFieldBuilder> {
    private Float min;
    private Float max;

    public FloatFieldBuilder(class_2561 fieldName, float value) {
        super(fieldName, value);
    }

    public FloatFieldBuilder setMin(float min) {
        this.min = min;
        return this;
    }

    public FloatFieldBuilder setMax(float max) {
        this.max = max;
        return this;
    }

    public AbstractConfigListEntry<Float> build() {
        Float lo = min;
        Float hi = max;
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip, v -> {
            if (v == null) return Optional.of(class_2561.method_43470("Not a number"));
            if (lo != null && v < lo) return Optional.of(class_2561.method_43470("Value too small: must be at least " + lo));
            if (hi != null && v > hi) return Optional.of(class_2561.method_43470("Value too large: must be at most " + hi));
            return Optional.empty();
        }, saveConsumer, null);
    }
}
