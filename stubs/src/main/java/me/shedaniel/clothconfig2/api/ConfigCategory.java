// Stand-in for Cloth Config's ConfigCategory: a titled tab of entries.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_2561;

public class ConfigCategory {
    private final class_2561 title;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    ConfigCategory(class_2561 title) {
        this.title = title;
    }

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    public class_2561 standinTitle() {
        return title;
    }

    public List<AbstractConfigListEntry<?>> standinEntries() {
        return Collections.unmodifiableList(entries);
    }
}
