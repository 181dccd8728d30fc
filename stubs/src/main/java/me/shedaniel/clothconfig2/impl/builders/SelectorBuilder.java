// Stand-in for Cloth Config's SelectorBuilder: one of a fixed list of values.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.Optional;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class SelectorBuilder<T> extends FieldBuilder<T, SelectorBuilder<T>> {
    private final List<T> values;

    public SelectorBuilder(class_2561 fieldName, T[] values, T value) {
        super(fieldName, value);
        this.values = List.of(values);
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip,
                v -> values.contains(v) ? Optional.empty() : Optional.of(class_2561.method_43470("Not one of the choices")),
                saveConsumer, null);
    }
}
