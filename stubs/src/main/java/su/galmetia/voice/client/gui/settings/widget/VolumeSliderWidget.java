/*
 * Stand-in for the voice client's settings widgets (not served here): a volume slider bound to a
 * config entry (shown as a percentage).
 */
package su.galmetia.voice.client.gui.settings.widget;

import su.galmetia.config.entry.DoubleConfigEntry;
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.voice.api.client.config.hotkey.Hotkeys;

public class VolumeSliderWidget extends GuiAbstractWidget {
    private final DoubleConfigEntry entry;
    private final String suffix;
    private double shown;

    public VolumeSliderWidget(Hotkeys hotkeys, DoubleConfigEntry entry, String suffix, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.entry = entry;
        this.suffix = suffix;
        this.shown = entry.value();
    }

    /** Drags the slider to a value. */
    public void setValue(double value) {
        entry.set(value);
        shown = value;
    }

    /** Shows the entry's current value again. */
    public void updateValue() {
        shown = entry.value();
    }

    @Override
    public String describe() {
        return "<volume " + Math.round(shown * 100) + suffix + ">";
    }
}
