/*
 * Stand-in for the voice host's shared library (slib, not served here): chat components. Rendering
 * resolves translatable keys from every "lang/en_us.properties" on the class path, falling back to
 * the key.
 */
package su.galmetia.slib.api.chat.component;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public final class McTextComponent {
    private static volatile Properties translations;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<McTextComponent> siblings = new ArrayList<>();
    private final List<su.galmetia.slib.api.chat.style.McTextStyle> styles = new ArrayList<>();

    private McTextComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static McTextComponent empty() {
        return new McTextComponent("", null, new Object[0]);
    }

    public static McTextComponent literal(String text) {
        return new McTextComponent(text, null, new Object[0]);
    }

    public static McTextComponent translatable(String key, Object... args) {
        return new McTextComponent(null, key, args);
    }

    /** Adds a colour; the plain text stays the same. */
    public McTextComponent withStyle(su.galmetia.slib.api.chat.style.McTextStyle style) {
        styles.add(style);
        return this;
    }

    public McTextComponent append(McTextComponent component) {
        siblings.add(component);
        return this;
    }

    public String toPlainText() {
        StringBuilder builder = new StringBuilder();
        if (key == null) {
            builder.append(text);
        } else {
            Object[] rendered = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                rendered[i] = args[i] instanceof McTextComponent component ? component.toPlainText() : String.valueOf(args[i]);
            }
            String format = translations().getProperty(key);
            builder.append(format == null ? key : String.format(format, rendered));
        }
        siblings.forEach(sibling -> builder.append(sibling.toPlainText()));
        return builder.toString();
    }

    @Override
    public String toString() {
        return toPlainText();
    }

    private static Properties translations() {
        Properties loaded = translations;
        if (loaded != null) return loaded;
        loaded = new Properties();
        try {
            Enumeration<URL> files = Thread.currentThread().getContextClassLoader().getResources("lang/en_us.properties");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        translations = loaded;
        return loaded;
    }
}
