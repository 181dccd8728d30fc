// Stand-in for Cloth Config's built config screen: holds the categories; saving runs every save consumer, then the saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = new ArrayList<>(categories);
        this.savingRunnable = savingRunnable;
    }

    public class_437 standinParent() {
        return parent;
    }

    public List<ConfigCategory> standinCategories() {
        return Collections.unmodifiableList(categories);
    }

    public ConfigCategory standinCategory(String title) {
        for (ConfigCategory c : categories) if (c.standinTitle().getString().equals(title)) return c;
        return null;
    }

    /** The first entry (sub-categories searched too) whose name reads {@code name}, or null. */
    public AbstractConfigListEntry<?> standinEntry(String name) {
        for (ConfigCategory c : categories) {
            AbstractConfigListEntry<?> found = find(c.standinEntries(), name);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static AbstractConfigListEntry<?> find(List<AbstractConfigListEntry<?>> entries, String name) {
        for (AbstractConfigListEntry<?> e : entries) {
            if (e.standinName() != null && e.standinName().getString().equals(name)) return e;
            if (e.standinValue() instanceof List<?> children && !children.isEmpty()
                    && children.get(0) instanceof AbstractConfigListEntry<?>) {
                AbstractConfigListEntry<?> found = find((List<AbstractConfigListEntry<?>>) children, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first error on the screen, if any entry has one. */
    public Optional<class_2561> standinError() {
        for (ConfigCategory c : categories) {
            for (AbstractConfigListEntry<?> e : c.standinEntries()) {
                Optional<class_2561> error = e.standinError();
                if (error.isPresent()) return error;
            }
        }
        return Optional.empty();
    }

    /**
     * The save button: refused (false) while an entry shows an error; otherwise every entry's save
     * consumer runs, category by category, then the saving runnable.
     */
    public boolean standinSave() {
        if (standinError().isPresent()) return false;
        for (ConfigCategory c : categories) {
            for (AbstractConfigListEntry<?> e : c.standinEntries()) e.standinSave();
        }
        if (savingRunnable != null) savingRunnable.run();
        return true;
    }
}
