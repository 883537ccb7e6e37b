/*
 * Stand-in for the voice client's settings widgets (not served here): a drop-down choice. A click
 * picks the next entry (the list itself is not drawn here).
 */
package su.galmetia.voice.client.gui.settings.widget;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.RenderUtil;
import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen;

public class DropDownWidget extends GuiAbstractWidget {
    private final VoiceSettingsScreen parent;
    private McTextComponent text;
    private final List<McTextComponent> elements;
    private int selected;
    private final boolean tooltip;
    private final Function<Integer, McTextComponent> tooltips;
    private final Consumer<Integer> onSelect;

    public DropDownWidget(VoiceSettingsScreen parent, int x, int y, int width, int height, McTextComponent text,
                          List<McTextComponent> elements, int selected, boolean tooltip,
                          Function<Integer, McTextComponent> tooltips, Consumer<Integer> onSelect) {
        super(x, y, width, height);
        this.parent = parent;
        this.text = text;
        this.elements = elements;
        this.selected = selected;
        this.tooltip = tooltip;
        this.tooltips = tooltips;
        this.onSelect = onSelect;
    }

    @Override
    protected boolean onClick(double mouseX, double mouseY) {
        selected = (selected + 1) % elements.size();
        text = elements.get(selected);
        McTextComponent shown = tooltips.apply(selected);
        if (shown != null) parent.setTooltip(shown, (int) mouseX, (int) mouseY);
        onSelect.accept(selected);
        return true;
    }

    @Override
    public String describe() {
        return "[" + RenderUtil.getTextConverter().convert(text) + " v]";
    }
}
