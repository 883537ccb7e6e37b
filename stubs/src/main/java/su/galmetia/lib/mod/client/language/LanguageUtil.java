/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): display names of
 * keys.
 */
package su.galmetia.lib.mod.client.language;

import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.voice.api.client.config.hotkey.Hotkey;

public final class LanguageUtil {
    private LanguageUtil() {
    }

    public static McTextComponent getKeyDisplayName(Hotkey.Key key) {
        return McTextComponent.literal(key.name());
    }
}
