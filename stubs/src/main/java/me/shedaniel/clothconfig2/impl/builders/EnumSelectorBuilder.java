// Stand-in for Cloth Config's EnumSelectorBuilder: one constant of an enum, shown through a name provider.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;
    /**
     * Cloth Config's default translates the constant's toString (or its key for a translatable
     * enum); this stub shows the bare name().
     */
    private Function<Enum<?>, class_2561> enumNameProvider = e -> class_2561.method_43470(e.name());

    public EnumSelectorBuilder(class_2561 fieldName, Class<T> clazz, T value) {
        super(fieldName, value);
        this.clazz = clazz;
    }

    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum<?>, class_2561> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new EnumEntry<>(fieldName, value, defaultValue, tooltip, saveConsumer, clazz, enumNameProvider);
    }

    /** The built entry; it also shows the name of its current constant. */
    public static final class EnumEntry<T extends Enum<?>> extends AbstractConfigListEntry<T> {
        private final Class<T> clazz;
        private final Function<Enum<?>, class_2561> nameProvider;

        EnumEntry(class_2561 fieldName, T value, T defaultValue, List<class_2561> tooltip,
                  Consumer<T> saveConsumer, Class<T> clazz, Function<Enum<?>, class_2561> nameProvider) {
            super(fieldName, value, defaultValue, tooltip, null, saveConsumer, null);
            this.clazz = clazz;
            this.nameProvider = nameProvider;
        }

        public T[] standinChoices() {
            return clazz.getEnumConstants();
        }

        public class_2561 standinDisplayedName() {
            return nameProvider.apply(standinValue());
        }
    }
}
