package su.galmetia.voice.platform.forge.client.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;

import xyz.wagyourtail.jvmdg.j9.stub.java_base.J_I_InputStream;

/**
 * Translations read from {@code <language>.lang} files in a folder, on top of the built-in ones.
 * Lines missing from the chosen language come from the English file, and keys missing everywhere
 * fall back to the key itself.
 * <p>
 * Pure parsing and resolving, without a game instance, so that lookups are testable.
 */
public final class VoiceTranslations {

    /** The language whose file is the last resort for every lookup. */
    public static final String FALLBACK = "en_us";

    /**
     * The languages seeded into the folder when missing. Other bundled languages are still loaded
     * from the jar when selected.
     */
    public static final List<String> BUNDLED = Collections.unmodifiableList(
            Arrays.asList("en_us", "ru_ru", "uk_ua", "de_de", "fr_fr")
    );

    private static final String EXTENSION = ".lang";

    /** Reads a language's built-in translations, or {@code null} for a language that is not bundled. */
    public static final Function<String, byte[]> CLASSPATH =
            language -> {
                try (InputStream in = VoiceTranslations.class.getResourceAsStream("/plasmovoice/lang/client/" + language + EXTENSION)) {
                    return in == null ? null : J_I_InputStream.readAllBytes(in);
                } catch (IOException ignored) {
                    return null;
                }
            };

    private final String language;
    private final Map<String, String> texts;

    private VoiceTranslations(String language, Map<String, String> texts) {
        this.language = language;
        this.texts = texts;
    }

    /** {@code pt-br} and {@code pt_br} name the same file, every name is lowercased, empty counts as the fallback. */
    public static String normalize(String code) {
        return code == null || code.trim().isEmpty()
                ? FALLBACK
                : code.trim().replace('-', '_').toLowerCase(Locale.ROOT);
    }

    /**
     * Loads the translations for {@code language}: English first, then a region sibling of the
     * language, then the language itself, each built-in file followed by the one found in
     * {@code folder}, so later entries override earlier ones.
     */
    public static VoiceTranslations load(File folder, String language, Function<String, byte[]> builtin, Logger logger) {
        language = normalize(language);

        Map<String, File> files = userFiles(folder);
        String sibling = sameLanguageFallback(language, files, builtin);

        Map<String, String> texts = new HashMap<>();
        putBuiltin(texts, FALLBACK, builtin, logger);
        putUser(texts, files.get(FALLBACK), logger);

        if (sibling != null) {
            putBuiltin(texts, sibling, builtin, logger);
            putUser(texts, files.get(sibling), logger);
        }

        if (!language.equals(FALLBACK)) {
            putBuiltin(texts, language, builtin, logger);
            putUser(texts, files.get(language), logger);
        }

        return new VoiceTranslations(language, texts);
    }

    /**
     * Makes sure the bundled languages are present in {@code folder}. Only missing files are written;
     * an existing file is never overwritten.
     */
    public static void provision(File folder, Function<String, byte[]> builtin, Logger logger) {
        if (folder == null) {
            return;
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            logger.warn("Can't create the language folder {}, using built-in texts", folder);
            return;
        }

        // A language already present under any case is left alone: re-seeding it
        // would plant a competing `ru_ru` next to an existing `Ru_RU`.
        Set<String> present = new HashSet<>(userFiles(folder).keySet());
        for (String language : BUNDLED) {
            if (present.contains(language)) {
                continue;
            }

            byte[] content = builtin.apply(language);
            if (content == null) {
                continue;
            }

            // CREATE_NEW is the atomic form of "absent": a file that appeared after the listing
            // is never clobbered.
            try {
                Files.write(new File(folder, language + EXTENSION).toPath(), content, StandardOpenOption.CREATE_NEW);
            } catch (FileAlreadyExistsException ignored) {
                // a language planted between the listing above and this write -- still not ours to touch
            } catch (IOException e) {
                logger.warn("Can't create {}{} in {}: {}", language, EXTENSION, folder, e.toString());
            }
        }
    }

    /** The normalized code of the loaded language. */
    public String language() {
        return language;
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }

    /** Returns the translation of {@code key}, or the key itself when it is missing everywhere. */
    public String get(String key) {
        String text = texts.get(key);
        return text != null ? text : String.valueOf(key);
    }

    /** Substitutes arguments into {@code %s} / {@code %1$s} placeholders of the translation. */
    public String format(String key, Object... args) {
        String text = get(key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            // a translation with broken placeholders is shown unformatted
            return text;
        }
    }

    /** The language shared by regional variants, {@code pt} for {@code pt_br}, itself when there are none. */
    public static String baseLanguage(String language) {
        int separator = language.indexOf('_');
        return separator < 0 ? language : language.substring(0, separator);
    }

    /** A region sibling, loaded between the English base and the chosen language. */
    private static String sameLanguageFallback(String language, Map<String, File> files, Function<String, byte[]> builtin) {
        String base = baseLanguage(language);

        for (String sibling : BUNDLED) {
            if (isSibling(sibling, language, base) && builtin.apply(sibling) != null) {
                return sibling;
            }
        }

        return files.keySet().stream()
                .filter(sibling -> isSibling(sibling, language, base))
                .sorted()
                .findFirst()
                .orElse(null);
    }

    private static boolean isSibling(String sibling, String language, String base) {
        return !sibling.equals(language) && !sibling.equals(FALLBACK) && baseLanguage(sibling).equals(base);
    }

    /** Language files found in the folder, keyed by language code, a canonical name wins over a duplicate. */
    private static Map<String, File> userFiles(File folder) {
        Map<String, File> files = new HashMap<>();

        File[] listed = folder == null ? null : folder.listFiles();
        if (listed == null) {
            return files;
        }

        for (File file : listed) {
            String name = file.getName();
            if (!file.isFile() || !name.toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
                continue;
            }

            String language = name.substring(0, name.length() - EXTENSION.length()).toLowerCase(Locale.ROOT);
            // Names differing only in case, like `ZH_CN` and `zh_cn`, map to one language;
            // the fully lowercase name wins.
            if (!files.containsKey(language) || name.equals(language + EXTENSION)) {
                files.put(language, file);
            }
        }

        return files;
    }

    private static void putBuiltin(Map<String, String> texts, String language, Function<String, byte[]> builtin, Logger logger) {
        byte[] data = builtin.apply(language);
        if (data != null) {
            put(texts, "built-in " + language + EXTENSION, data, logger);
        }
    }

    private static void putUser(Map<String, String> texts, File file, Logger logger) {
        if (file == null) {
            return;
        }

        try {
            put(texts, file.getPath(), Files.readAllBytes(file.toPath()), logger);
        } catch (IOException e) {
            logger.warn("Can't read {}: {}", file, e.toString());
        }
    }

    private static void put(Map<String, String> texts, String source, byte[] data, Logger logger) {
        LangFile.Result result = LangFile.parse(data);

        if (!result.malformedLines.isEmpty()) {
            logger.warn("{}: skipped {} line(s) without key=value, first at line {}",
                    source, result.malformedLines.size(), result.malformedLines.get(0));
        }
        if (!result.duplicateLines.isEmpty()) {
            logger.warn("{}: {} duplicate key(s), the last value wins, first at line {}",
                    source, result.duplicateLines.size(), result.duplicateLines.get(0));
        }

        texts.putAll(result.entries);
    }
}
