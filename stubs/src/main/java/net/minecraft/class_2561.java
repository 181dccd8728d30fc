// Stand-in for the game's text (intermediary class_2561): only what this mod calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface class_2561 extends class_5348 {
    /** literal */
    static class_5250 method_43470(String text) {
        return class_5250.standinLiteral(text);
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return class_5250.standinTranslatable(key, new Object[0]);
    }

    /** translatable with arguments */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.standinTranslatable(key, args);
    }

    /** empty */
    static class_5250 method_43473() {
        return class_5250.standinLiteral("");
    }

    /** copy: a mutable copy with the same content, style and siblings */
    class_5250 method_27661();

    /** JSON text (de)serialiser. */
    final class class_2562 {
        private class_2562() {
        }

        /**
         * fromJson: a JSON string, array or object ({"text"|"translate"+"with", "color", "bold", "italic",
         * "underlined", "strikethrough", "obfuscated", "clickEvent", "hoverEvent", "extra"}) to text;
         * null for JSON null; malformed input throws.
         */
        public static class_5250 method_10877(String json, class_5455 registries) {
            JsonElement element = JsonParser.parseString(json);
            if (element == null || element.isJsonNull()) return null;
            return fromElement(element);
        }

        private static class_5250 fromElement(JsonElement element) {
            if (element.isJsonPrimitive()) return method_43470(element.getAsString());
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                if (array.isEmpty()) throw new JsonParseException("empty text array");
                class_5250 first = fromElement(array.get(0));
                for (int i = 1; i < array.size(); i++) first.method_10852(fromElement(array.get(i)));
                return first;
            }
            if (!element.isJsonObject()) throw new JsonParseException("not a text: " + element);
            JsonObject o = element.getAsJsonObject();
            class_5250 text;
            if (o.has("text")) {
                text = method_43470(o.get("text").getAsString());
            } else if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) for (JsonElement arg : o.getAsJsonArray("with")) {
                    args.add(arg.isJsonPrimitive() ? arg.getAsString() : fromElement(arg));
                }
                text = method_43469(o.get("translate").getAsString(), args.toArray());
            } else {
                // Objects whose content is only keybind, score, selector or nbt throw here, though
                // the game's parser accepts them.
                throw new JsonParseException("text object without text or translate: " + o);
            }
            text.method_10862(style(o));
            if (o.has("extra")) {
                JsonArray extra = o.getAsJsonArray("extra");
                if (extra.isEmpty()) throw new JsonParseException("empty extra");
                for (JsonElement e : extra) text.method_10852(fromElement(e));
            }
            return text;
        }

        private static class_2583 style(JsonObject o) {
            // The font and insertion fields of the JSON are ignored here, while the game's parser
            // reads both into the style.
            class_2583 style = class_2583.field_24360;
            if (o.has("color")) {
                String color = o.get("color").getAsString();
                if (color.startsWith("#")) {
                    // A colour that is not valid hex throws NumberFormatException here, while the
                    // game's parser reports a JsonParseException.
                    style = style.method_36139(Integer.parseInt(color.substring(1), 16));
                } else {
                    class_124 formatting = class_124.standinByName(color);
                    if (formatting == null || !formatting.method_543()) throw new JsonParseException("unknown color: " + color);
                    style = style.standinWithFormatting(formatting);
                }
            }
            if (o.has("bold")) style = style.method_10982(o.get("bold").getAsBoolean());
            if (o.has("italic")) style = style.method_10978(o.get("italic").getAsBoolean());
            for (Map.Entry<String, class_124> flag : Map.of("underlined", class_124.UNDERLINE,
                    "strikethrough", class_124.STRIKETHROUGH, "obfuscated", class_124.OBFUSCATED).entrySet()) {
                if (o.has(flag.getKey()) && o.get(flag.getKey()).getAsBoolean()) style = style.standinWithFormatting(flag.getValue());
            }
            if (o.has("clickEvent")) {
                JsonObject click = o.getAsJsonObject("clickEvent");
                class_2558.class_2559 action = class_2558.class_2559.standinByName(click.get("action").getAsString());
                // Click actions other than run_command are dropped without error here, while the
                // game keeps them.
                if (action != null) style = style.method_10958(new class_2558(action, click.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) {
                JsonObject hover = o.getAsJsonObject("hoverEvent");
                // Only show_text is read here, so show_item and show_entity hover events are
                // dropped, while the game parses them.
                if ("show_text".equals(hover.get("action").getAsString())) {
                    JsonElement contents = hover.has("contents") ? hover.get("contents") : hover.get("value");
                    style = style.method_10949(new class_2568(class_2568.class_5247.field_24342, fromElement(contents)));
                }
            }
            return style;
        }
    }
}
