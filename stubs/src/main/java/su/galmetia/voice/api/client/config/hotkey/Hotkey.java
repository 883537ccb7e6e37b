/*
 * Stand-in for the voice host's client API (not served here): a hotkey, the keys pressed together.
 */
package su.galmetia.voice.api.client.config.hotkey;

import java.util.List;

public record Hotkey(List<Key> keys) {
    public List<Key> getKeys() {
        return keys;
    }

    public record Key(String name) {
    }
}
