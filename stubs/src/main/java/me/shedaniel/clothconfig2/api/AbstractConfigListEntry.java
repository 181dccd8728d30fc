// Stand-in for Cloth Config's AbstractConfigListEntry: one entry keeping its value, default, error supplier and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.class_2561;

public class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private T value;
    private final T defaultValue;
    private final List<class_2561> tooltip;
    private final Function<T, Optional<class_2561>> errorSupplier;
    private final Consumer<T> saveConsumer;
    private final UnaryOperator<T> adjust;

    /**
     * @param adjust applied to every value set on the entry (a slider clamps into its range); may be null
     */
    public AbstractConfigListEntry(class_2561 fieldName, T value, T defaultValue, List<class_2561> tooltip,
                                   Function<T, Optional<class_2561>> errorSupplier, Consumer<T> saveConsumer,
                                   UnaryOperator<T> adjust) {
        this.fieldName = fieldName;
        this.adjust = adjust;
        this.value = adjust == null ? value : adjust.apply(value);
        this.defaultValue = defaultValue;
        this.tooltip = List.copyOf(tooltip);
        this.errorSupplier = errorSupplier;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 standinName() {
        return fieldName;
    }

    public T standinValue() {
        return value;
    }

    /** What a user typing, toggling or sliding the entry does. */
    public void standinSetValue(T newValue) {
        value = adjust == null ? newValue : adjust.apply(newValue);
    }

    public T standinDefault() {
        return defaultValue;
    }

    /** The reset button: back to the default value. */
    public void standinReset() {
        standinSetValue(defaultValue);
    }

    public List<class_2561> standinTooltip() {
        return tooltip;
    }

    /** The error shown under the entry for its current value; while present the screen cannot save. */
    public Optional<class_2561> standinError() {
        if (errorSupplier == null) return Optional.empty();
        Optional<class_2561> error = errorSupplier.apply(value);
        return error == null ? Optional.empty() : error;
    }

    /** Hands the current value to the save consumer. */
    public void standinSave() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
