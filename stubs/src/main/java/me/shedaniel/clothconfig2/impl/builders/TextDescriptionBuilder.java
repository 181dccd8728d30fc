// Stand-in for Cloth Config's TextDescriptionBuilder: a line of text with no value.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class TextDescriptionBuilder {
    private final class_2561 text;

    public TextDescriptionBuilder(class_2561 text) {
        this.text = text;
    }

    public AbstractConfigListEntry<Object> build() {
        return new AbstractConfigListEntry<>(text, null, null, List.of(), null, null, null);
    }
}
