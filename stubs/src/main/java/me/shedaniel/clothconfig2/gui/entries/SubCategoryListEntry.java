// Stand-in for Cloth Config's SubCategoryListEntry: a titled group of entries saved together.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class SubCategoryListEntry extends AbstractConfigListEntry<List<AbstractConfigListEntry<?>>> {
    public SubCategoryListEntry(class_2561 title, List<AbstractConfigListEntry<?>> entries) {
        super(title, List.copyOf(entries), null, List.of(), null, null, null);
    }

    /** The first error of the entries inside. */
    @Override
    public Optional<class_2561> standinError() {
        for (AbstractConfigListEntry<?> e : standinValue()) {
            Optional<class_2561> error = e.standinError();
            if (error.isPresent()) return error;
        }
        return Optional.empty();
    }

    @Override
    public void standinSave() {
        for (AbstractConfigListEntry<?> e : standinValue()) e.standinSave();
    }
}
