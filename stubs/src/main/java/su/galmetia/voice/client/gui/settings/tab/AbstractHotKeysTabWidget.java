/*
 * Stand-in for the voice client's settings tab that hosts hotkey widgets (not served here).
 */
package su.galmetia.voice.client.gui.settings.tab;

import su.galmetia.voice.api.client.PlasmoVoiceClient;
import su.galmetia.voice.client.config.VoiceClientConfig;
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen;

public abstract class AbstractHotKeysTabWidget extends TabWidget {
    protected AbstractHotKeysTabWidget(VoiceSettingsScreen parent, PlasmoVoiceClient voiceClient, VoiceClientConfig config) {
        super(parent, voiceClient, config);
    }
}
