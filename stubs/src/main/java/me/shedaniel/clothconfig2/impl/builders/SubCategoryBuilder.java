// Stand-in for Cloth Config's SubCategoryBuilder: groups entries under a title.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.class_2561;

public class SubCategoryBuilder {
    private final class_2561 title;
    private final List<AbstractConfigListEntry<?>> entries;

    public SubCategoryBuilder(class_2561 title, List<AbstractConfigListEntry<?>> entries) {
        this.title = title;
        this.entries = entries;
    }

    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(title, entries);
    }
}
