// Stand-in for Cloth Config's ConfigEntryBuilder: the entry builders this mod starts.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.ColorFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.FloatFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.KeyCodeBuilder;
import me.shedaniel.clothconfig2.impl.builders.SelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextFieldBuilder;
import net.minecraft.class_2561;
import net.minecraft.class_3675;

/**
 * Cloth Config's ConfigEntryBuilder is an interface whose implementation also passes a
 * reset-button key to each builder it starts; this class passes only the name and value.
 */
public class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max) {
        return new IntSliderBuilder(fieldName, value, min, max);
    }

    public IntFieldBuilder startIntField(class_2561 fieldName, int value) {
        return new IntFieldBuilder(fieldName, value);
    }

    public FloatFieldBuilder startFloatField(class_2561 fieldName, float value) {
        return new FloatFieldBuilder(fieldName, value);
    }

    public TextFieldBuilder startStrField(class_2561 fieldName, String value) {
        return new TextFieldBuilder(fieldName, value);
    }

    public ColorFieldBuilder startColorField(class_2561 fieldName, int value) {
        return new ColorFieldBuilder(fieldName, value);
    }

    public <T> SelectorBuilder<T> startSelector(class_2561 fieldName, T[] values, T value) {
        return new SelectorBuilder<>(fieldName, values, value);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(fieldName, clazz, value);
    }

    public KeyCodeBuilder startKeyCodeField(class_2561 fieldName, class_3675.class_306 value) {
        return new KeyCodeBuilder(fieldName, value);
    }

    public TextDescriptionBuilder startTextDescription(class_2561 text) {
        return new TextDescriptionBuilder(text);
    }

    public SubCategoryBuilder startSubCategory(class_2561 title, List<AbstractConfigListEntry<?>> entries) {
        return new SubCategoryBuilder(title, entries);
    }
}
