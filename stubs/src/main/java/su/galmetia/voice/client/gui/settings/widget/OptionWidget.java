/*
 * Stand-in for the voice client's settings widgets (not served here): a labelled option row with
 * its widget and a reset button that resets the entry.
 */
package su.galmetia.voice.client.gui.settings.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import su.galmetia.config.entry.ConfigEntry;
import su.galmetia.lib.mod.client.gui.components.Button;
import su.galmetia.lib.mod.client.gui.components.TextWidget;
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.Colors;
import su.galmetia.slib.api.chat.component.McTextComponent;
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen;

public class OptionWidget<W extends GuiAbstractWidget> extends GuiAbstractWidget {
    private final List<GuiAbstractWidget> children = new ArrayList<>();
    private final W widget;

    public OptionWidget(VoiceSettingsScreen parent, McTextComponent label, W widget, ConfigEntry<?> entry,
                        McTextComponent tooltip, BiConsumer<Button, ConfigEntry<?>> onReset,
                        List<? extends GuiAbstractWidget> buttons) {
        super(0, 0, 0, 20);
        this.widget = widget;
        children.add(new TextWidget(label, Colors.WHITE, false));
        children.add(widget);
        if (buttons != null) children.addAll(buttons);
        children.add(new Button(0, 0, 40, 20, McTextComponent.translatable("controls.reset"), button -> {
            entry.reset();
            if (onReset != null) onReset.accept(button, entry);
        }, tooltip == null ? Button.NO_TOOLTIP : (button, mouseX, mouseY) -> parent.setTooltip(tooltip, mouseX, mouseY)));
    }

    public OptionWidget(VoiceSettingsScreen parent, McTextComponent label, W widget, ConfigEntry<?> entry,
                        McTextComponent tooltip, BiConsumer<Button, ConfigEntry<?>> onReset) {
        this(parent, label, widget, entry, tooltip, onReset, null);
    }

    public OptionWidget(VoiceSettingsScreen parent, McTextComponent label, W widget, ConfigEntry<?> entry) {
        this(parent, label, widget, entry, null, null, null);
    }

    public W getWidget() {
        return widget;
    }

    @Override
    public List<GuiAbstractWidget> children() {
        return children;
    }

    @Override
    public void place() {
        int left = x;
        for (GuiAbstractWidget child : children) {
            child.setX(left);
            child.setY(y);
            if (child.getWidth() <= 0) child.setWidth(100);
            left += child.getWidth() + 4;
        }
        width = left - x;
    }
}
