/*
 * Stand-in for the voice client's settings widgets (not served here): the activation threshold
 * slider bound to a config entry.
 */
package su.galmetia.voice.client.gui.settings.widget;

import java.util.List;

import su.galmetia.config.entry.DoubleConfigEntry;
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.voice.api.client.audio.capture.AudioCapture;
import su.galmetia.voice.api.client.audio.device.DeviceManager;
import su.galmetia.voice.client.gui.settings.MicrophoneTestController;
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen;

public class ActivationThresholdWidget extends GuiAbstractWidget {
    private final DoubleConfigEntry entry;

    public ActivationThresholdWidget(VoiceSettingsScreen parent, DoubleConfigEntry entry, AudioCapture capture,
                                     DeviceManager devices, MicrophoneTestController testController,
                                     int x, int y, int width, int height) {
        super(x, y, width, height);
        this.entry = entry;
    }

    /** The slider's own extra buttons (none here). */
    public List<GuiAbstractWidget> getButtons() {
        return List.of();
    }

    @Override
    public String describe() {
        return "<threshold " + Math.round(entry.value()) + " dB>";
    }
}
