// Stand-in for Cloth Config's KeyCodeBuilder: a key (or mouse button) field.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_3675;

public class KeyCodeBuilder extends FieldBuilder<class_3675.class_306, KeyCodeBuilder> {
    private boolean allowMouse;

    public KeyCodeBuilder(class_2561 fieldName, class_3675.class_306 value) {
        super(fieldName, value);
    }

    public KeyCodeBuilder setAllowMouse(boolean allowMouse) {
        this.allowMouse = allowMouse;
        return this;
    }

    public KeyCodeBuilder setKeySaveConsumer(Consumer<class_3675.class_306> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /** Whether a mouse button may be bound too. */
    public boolean standinAllowMouse() {
        return allowMouse;
    }

    public AbstractConfigListEntry<class_3675.class_306> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, tooltip, null, saveConsumer, null);
    }
}
