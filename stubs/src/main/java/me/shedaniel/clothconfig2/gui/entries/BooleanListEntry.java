// Stand-in for Cloth Config's BooleanListEntry: a boolean toggle entry.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(class_2561 fieldName, boolean value, Boolean defaultValue, List<class_2561> tooltip,
                            Consumer<Boolean> saveConsumer) {
        // Unlike Cloth Config, a toggle here never reports an error.
        super(fieldName, value, defaultValue, tooltip, null, saveConsumer, null);
    }
}
