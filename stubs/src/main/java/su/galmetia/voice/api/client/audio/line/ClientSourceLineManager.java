/*
 * Stand-in for the voice host's client API (not served here): the source lines the server
 * registered, by name.
 */
package su.galmetia.voice.api.client.audio.line;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ClientSourceLineManager {
    private final Set<String> lines = new CopyOnWriteArraySet<>();

    public void register(String name) {
        lines.add(name);
    }

    public Optional<String> getLineByName(String name) {
        return lines.contains(name) ? Optional.of(name) : Optional.empty();
    }
}
