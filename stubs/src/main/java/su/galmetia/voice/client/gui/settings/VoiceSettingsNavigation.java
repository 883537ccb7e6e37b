/*
 * Stand-in for the voice client's settings tab navigation (not served here): the tabs, the active
 * one, and the hook points the voice client's mixins attach to (woven by MixinWeave: HEAD of init
 * and tick, TAIL of repositionElements and renderButtons, the constant 62 in isMinimized).
 */
package su.galmetia.voice.client.gui.settings;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.render.gui.GuiRenderContext;
import su.galmetia.voice.api.client.PlasmoVoiceClient;
import su.galmetia.voice.client.MixinWeave;
import su.galmetia.voice.client.config.VoiceClientConfig;
import su.galmetia.voice.client.gui.settings.tab.TabWidget;

public class VoiceSettingsNavigation {
    private final PlasmoVoiceClient voiceClient;
    private final VoiceSettingsScreen parent;
    private final VoiceClientConfig config;
    private final List<TabWidget> tabWidgets = new ArrayList<>();
    private int active;
    private TabWidget shown;
    private final MixinWeave mixins;

    public VoiceSettingsNavigation(VoiceSettingsScreen parent, PlasmoVoiceClient voiceClient, VoiceClientConfig config) {
        this.parent = parent;
        this.voiceClient = voiceClient;
        this.config = config;
        // The host's own first tab (its settings are not part of this stand-in).
        tabWidgets.add(new TabWidget(parent, voiceClient, config));
        this.mixins = MixinWeave.apply(this);
    }

    public List<TabWidget> getTabWidgets() { return tabWidgets; }
    public int getActive() { return active; }
    public TabWidget getActiveTab() { return tabWidgets.get(active); }

    public void init() {
        mixins.inject("init", "HEAD");
        openTab(active);
    }

    public void tick() {
        mixins.inject("tick", "HEAD");
    }

    public void openTab(int index) {
        if (shown != null) shown.removed();
        active = index;
        shown = tabWidgets.get(index);
        shown.init();
        shown.place();
    }

    public void repositionElements() {
        if (shown != null) shown.place();
        mixins.inject("repositionElements", "TAIL");
    }

    public void renderButtons(GuiRenderContext context, int mouseX, int mouseY, float delta) {
        mixins.inject("renderButtons", "TAIL", context, mouseX, mouseY, delta);
    }

    /** Whether the tab buttons collapse to icons: the width left beside the top-bar buttons. */
    public boolean isMinimized() {
        return parent.getWidth() < tabWidgets.size() * 100 + mixins.modifyConstant("isMinimized", 62);
    }
}
