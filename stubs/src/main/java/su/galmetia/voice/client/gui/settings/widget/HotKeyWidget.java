/*
 * Stand-in for the voice client's settings widgets (not served here): shows a hotkey entry.
 */
package su.galmetia.voice.client.gui.settings.widget;

import su.galmetia.config.entry.ConfigEntry;
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.voice.api.client.config.hotkey.Hotkey;
import su.galmetia.voice.client.gui.settings.tab.AbstractHotKeysTabWidget;

public class HotKeyWidget extends GuiAbstractWidget {
    private final ConfigEntry<Hotkey> entry;

    public HotKeyWidget(AbstractHotKeysTabWidget tab, ConfigEntry<Hotkey> entry, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.entry = entry;
    }

    @Override
    public String describe() {
        return "[key " + String.join(" + ", entry.value().keys().stream().map(Hotkey.Key::name).toList()) + "]";
    }
}
