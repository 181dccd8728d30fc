// Stand-in for Cloth Config's ConfigBuilder: builds a screen of categories and entries (only what this mod calls).
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilder {
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private Runnable savingRunnable;
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    /** Runs after every entry's save consumer when the screen is saved. */
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** The category with this title (same text), created at the end of the tab row when new. */
    public ConfigCategory getOrCreateCategory(class_2561 categoryKey) {
        for (ConfigCategory c : categories) {
            if (c.standinTitle().getString().equals(categoryKey.getString())) return c;
        }
        ConfigCategory c = new ConfigCategory(categoryKey);
        categories.add(c);
        return c;
    }

    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
