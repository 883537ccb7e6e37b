/*
 * Stand-in for the voice client's settings widgets (not served here): an on/off switch bound to a
 * config entry.
 */
package su.galmetia.voice.client.gui.settings.widget;

import java.util.function.Consumer;

import su.galmetia.config.entry.BooleanConfigEntry;
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;

public class ToggleButton extends GuiAbstractWidget {
    private final BooleanConfigEntry entry;
    private final Consumer<Boolean> onChange;

    public ToggleButton(BooleanConfigEntry entry, int x, int y, int width, int height, Consumer<Boolean> onChange) {
        super(x, y, width, height);
        this.entry = entry;
        this.onChange = onChange;
    }

    @Override
    protected boolean onClick(double mouseX, double mouseY) {
        entry.set(!entry.value());
        onChange.accept(entry.value());
        return true;
    }

    @Override
    public String describe() {
        return entry.value() ? "[ON]" : "[OFF]";
    }
}
