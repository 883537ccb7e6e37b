package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The group flags ({@code name}, {@code password}, {@code permissions}, {@code persistent}) as
 * typed after {@code /groups create} and {@code /groups set}.
 */
final class CreateFlags {
    static final List<String> KNOWN = GroupActions.SET_FLAGS;

    private CreateFlags() {
    }

    /** {@code true}/{@code false} in any case; anything else is null. */
    static Boolean parseBoolean(String text) {
        String value = text.trim().toLowerCase(Locale.ROOT);
        return value.equals("true") ? Boolean.TRUE : value.equals("false") ? Boolean.FALSE : null;
    }

    /** Permission nodes separated by commas and/or spaces, without empty entries. */
    static Set<String> splitNodes(String text) {
        Set<String> nodes = new LinkedHashSet<>();
        for (String node : text.split("[,\\s]+")) {
            if (!node.isEmpty()) nodes.add(node);
        }
        return nodes;
    }

    /**
     * {@code <flag> <value...> [<flag> <value...>]...} from {@code args[from]} on: a value runs to the
     * next known flag word. Null when a word before the first flag is no flag or a flag has no value.
     */
    static Map<String, String> parse(String[] args, int from) {
        Map<String, String> flags = new LinkedHashMap<>();
        String flag = null;
        StringBuilder value = new StringBuilder();
        for (String word : Arrays.asList(args).subList(Math.min(from, args.length), args.length)) {
            if (KNOWN.contains(word)) {
                if (flag != null && !put(flags, flag, value)) return null;
                flag = word;
                value.setLength(0);
            } else if (flag == null) {
                return null;
            } else {
                value.append(value.length() == 0 ? "" : " ").append(word);
            }
        }
        return flag != null && !put(flags, flag, value) ? null : Collections.unmodifiableMap(flags);
    }

    private static boolean put(Map<String, String> flags, String flag, StringBuilder value) {
        if (value.length() == 0) return false;
        flags.put(flag, value.toString());
        return true;
    }
}
