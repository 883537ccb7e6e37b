/*
 * Stand-in for the voice client's activation (not served here): its type lives in the activation
 * config, its push-to-talk key in a config entry.
 */
package su.galmetia.voice.client.audio.capture;

import su.galmetia.config.entry.ConfigEntry;
import su.galmetia.config.entry.EnumConfigEntry;
import su.galmetia.voice.api.client.audio.capture.ClientActivation;
import su.galmetia.voice.api.client.config.hotkey.Hotkey;

public class VoiceClientActivation implements ClientActivation {
    private final String name;
    private final String translation;
    private final EnumConfigEntry<Type> type;
    private final ConfigEntry<Hotkey> pttConfigEntry;

    public VoiceClientActivation(String name, String translation, EnumConfigEntry<Type> type, ConfigEntry<Hotkey> pttConfigEntry) {
        this.name = name;
        this.translation = translation;
        this.type = type;
        this.pttConfigEntry = pttConfigEntry;
    }

    @Override public String getName() { return name; }
    @Override public String getTranslation() { return translation; }
    @Override public Type getType() { return type.value(); }
    @Override public Hotkey getPttKey() { return pttConfigEntry.value(); }

    public ConfigEntry<Hotkey> getPttConfigEntry() {
        return pttConfigEntry;
    }
}
