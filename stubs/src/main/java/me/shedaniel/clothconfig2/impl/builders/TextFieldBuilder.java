// Stand-in for Cloth Config's TextFieldBuilder (string field).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class TextFieldBuilder extends FieldBuilder<String, TextFieldBuilder> {
    public TextFieldBuilder(class_2561 fieldName, String value) {
        super(fieldName, value);
    }

    /** Gives the error shown for a value (empty when the value is fine). */
    public TextFieldBuilder setErrorSupplier(Function<String, Optional<class_2561>> errorSupplier) {
        this.errorSupplier = errorSupplier;
        return this;
    }

    public AbstractConfigListEntry<String> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip, errorSupplier, saveConsumer, null);
    }
}
