/*
 * Stand-in for the voice client's settings tab (not served here): a scrollable list of sections
 * rebuilt on each init.
 */
package su.galmetia.voice.client.gui.settings.tab;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.gui.components.CompositeColumnWidget;
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.voice.api.client.PlasmoVoiceClient;
import su.galmetia.voice.client.config.VoiceClientConfig;
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen;

public class TabWidget extends GuiAbstractWidget {
    private static final int SECTION_GAP = 8;

    protected final VoiceSettingsScreen parent;
    protected final PlasmoVoiceClient voiceClient;
    protected final VoiceClientConfig config;
    protected double scrollTop;
    private final List<GuiAbstractWidget> sections = new ArrayList<>();

    public TabWidget(VoiceSettingsScreen parent, PlasmoVoiceClient voiceClient, VoiceClientConfig config) {
        super(0, 36, parent.getWidth(), parent.getHeight() - 36);
        this.parent = parent;
        this.voiceClient = voiceClient;
        this.config = config;
    }

    /** Rebuilds the tab's sections. */
    public void init() {
        sections.clear();
    }

    /** The tab was closed. */
    public void removed() {
    }

    public CompositeColumnWidget addSection() {
        CompositeColumnWidget section = new CompositeColumnWidget(4);
        section.setWidth(width - 16);
        sections.add(section);
        return section;
    }

    @Override
    public List<GuiAbstractWidget> children() {
        return sections;
    }

    @Override
    public void place() {
        int top = y - (int) scrollTop;
        for (GuiAbstractWidget section : sections) {
            section.setX(x + 8);
            section.setY(top);
            section.place();
            top += section.getHeight() + SECTION_GAP;
        }
    }

    /** Clicks reach the sections wherever they are scrolled to. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiAbstractWidget section : sections) {
            if (section.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public void setTooltip(McTextComponent tooltip, int mouseX, int mouseY) {
        parent.setTooltip(tooltip, mouseX, mouseY);
    }
}
