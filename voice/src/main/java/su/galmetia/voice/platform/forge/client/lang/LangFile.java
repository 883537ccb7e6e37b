package su.galmetia.voice.platform.forge.client.lang;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a {@code .lang} file: {@code key=value} lines, blank lines and {@code #} comments skipped.
 */
final class LangFile {

    private LangFile() {}

    /** The entries of one file, with the (1-based) lines that had no key or repeated one. */
    static final class Result {
        final Map<String, String> entries = new LinkedHashMap<>();
        final List<Integer> malformedLines = new ArrayList<>();
        final List<Integer> duplicateLines = new ArrayList<>();
    }

    static Result parse(byte[] data) {
        Result result = new Result();
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) text = text.substring(1);

        String[] lines = text.split("\r?\n|\r", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;

            int separator = line.indexOf('=');
            String key = separator < 0 ? "" : line.substring(0, separator).trim();
            if (key.isEmpty()) {
                result.malformedLines.add(i + 1);
                continue;
            }
            if (result.entries.put(key, line.substring(separator + 1)) != null) {
                result.duplicateLines.add(i + 1);
            }
        }
        return result;
    }
}
