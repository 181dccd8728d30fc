// Stand-in for the game's mutable text (intermediary class_5250): only what this mod calls.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class class_5250 implements class_2561 {
    /** English translations: every assets/&lt;namespace&gt;/lang/en_us.json on the classpath, loaded on first use; tests may add keys. */
    public static final Map<String, String> standinTranslations = new ConcurrentHashMap<>();
    private static volatile boolean translationsLoaded;
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 standinLiteral(String text) {
        return new class_5250(text == null ? "null" : text, null, null);
    }

    static class_5250 standinTranslatable(String key, Object[] args) {
        return new class_5250(null, key, args == null ? new Object[0] : args);
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append a literal */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    /** styled: replaces this text's style with the operator's result */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.standinWithFormatting(formatting));
    }

    /** formatted (several) */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> method_27658(class_5348.StyledVisitor<T> visitor, class_2583 parentStyle) {
        class_2583 own = style.standinWithParent(parentStyle);
        String content = standinContent();
        if (!content.isEmpty()) {
            Optional<T> result = visitor.accept(own, content);
            if (result.isPresent()) return result;
        }
        for (class_2561 sibling : siblings) {
            Optional<T> result = sibling.method_27658(visitor, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /** This text's style (siblings not included). */
    public class_2583 standinStyle() {
        return style;
    }

    /** The appended texts. */
    public List<class_2561> standinSiblings() {
        return siblings;
    }

    /** The translation key, or null for a literal. */
    public String standinKey() {
        return key;
    }

    /** This text's own content, without siblings: the literal, or the translation with its arguments filled in (the key when unknown). */
    public String standinContent() {
        if (key == null) return literal;
        String pattern = standinTranslate(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int next = 0;
        int pos = 0;
        while (m.find()) {
            out.append(pattern, pos, m.start());
            if ("%".equals(m.group(2))) {
                out.append('%');
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : null;
                out.append(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg));
            }
            pos = m.end();
        }
        out.append(pattern.substring(pos));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** The English text for a key, or null. */
    public static String standinTranslate(String key) {
        // Reads every en_us.json under the classpath's assets folders once, on the first lookup;
        // the game instead loads the selected language through its resource manager, so other
        // languages never apply here.
        if (!translationsLoaded) loadTranslations();
        return standinTranslations.get(key);
    }

    private static synchronized void loadTranslations() {
        if (translationsLoaded) return;
        translationsLoaded = true;
        try {
            ClassLoader loader = class_5250.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path lang = ns.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(lang)) {
                                try (InputStream in = Files.newInputStream(lang)) {
                                    readLang(in);
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                readLang(in);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable language file leaves its keys untranslated, as a missing one would.
        }
    }

    private static void readLang(InputStream in) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            if (entries != null) entries.forEach(standinTranslations::putIfAbsent);
        } catch (Exception e) {
            // Skipped like a missing file.
        }
    }
}
