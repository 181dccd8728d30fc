// Stand-in for Cloth Config's FieldBuilder: what the entry builders this mod calls have in common.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.class_2561;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final class_2561 fieldName;
    protected final T value;
    protected T defaultValue;
    protected final List<class_2561> tooltip = new ArrayList<>();
    /**
     * Cloth Config's builders offer setErrorSupplier; this class has no setter, so the field stays
     * null unless a subclass assigns it.
     */
    protected Function<T, Optional<class_2561>> errorSupplier;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(class_2561 fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    protected SELF self() {
        return (SELF) this;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    /** Tooltip lines shown when hovering the entry. */
    public SELF setTooltip(class_2561... tooltip) {
        this.tooltip.clear();
        this.tooltip.addAll(Arrays.asList(tooltip));
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }
}
