/*
 * Stand-in for the voice client's settings screen (not served here): its size, the top-bar
 * widgets, an overlay that takes the clicks while open, the tooltip last shown, and the tab
 * navigation.
 */
package su.galmetia.voice.client.gui.settings;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext;
import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.voice.api.client.PlasmoVoiceClient;
import su.galmetia.voice.client.config.VoiceClientConfig;

public class VoiceSettingsScreen {
    private final int width;
    private final int height;
    private final List<GuiAbstractWidget> widgets = new ArrayList<>();
    private final MicrophoneTestController testController = new MicrophoneTestController();
    private final VoiceSettingsNavigation navigation;
    private GuiAbstractWidget overlay;
    private McTextComponent tooltip;

    public VoiceSettingsScreen(PlasmoVoiceClient voiceClient, VoiceClientConfig config, int width, int height) {
        this.width = width;
        this.height = height;
        this.navigation = new VoiceSettingsNavigation(this, voiceClient, config);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public MicrophoneTestController getTestController() { return testController; }
    public VoiceSettingsNavigation getNavigation() { return navigation; }

    public GuiAbstractWidget getOverlay() { return overlay; }
    public void setOverlay(GuiAbstractWidget overlay) { this.overlay = overlay; }

    public List<GuiAbstractWidget> getWidgets() { return widgets; }
    public void addWidget(GuiAbstractWidget widget) { widgets.add(widget); }
    public void removeWidget(GuiAbstractWidget widget) { widgets.remove(widget); }

    public McTextComponent getTooltip() { return tooltip; }
    public void setTooltip(McTextComponent tooltip, int mouseX, int mouseY) { this.tooltip = tooltip; }

    /** Opens the screen. */
    public void init() {
        navigation.init();
        repositionElements();
    }

    public void tick() {
        navigation.tick();
    }

    public void repositionElements() {
        navigation.repositionElements();
    }

    public void render(GuiRenderContext context, int mouseX, int mouseY, float delta) {
        tooltip = null;
        navigation.renderButtons(context, mouseX, mouseY, delta);
        navigation.getActiveTab().render(context, mouseX, mouseY, delta);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (overlay == null) {
            for (GuiAbstractWidget widget : List.copyOf(widgets)) {
                if (widget.mouseClicked(mouseX, mouseY, button)) return true;
            }
        }
        return navigation.getActiveTab().mouseClicked(mouseX, mouseY, button);
    }

    /** Closes the screen. */
    public void removed() {
        navigation.getActiveTab().removed();
    }
}
