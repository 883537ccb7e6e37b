/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a text button with
 * a press action and a tooltip handler.
 */
package su.galmetia.lib.mod.client.gui.components;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.RenderUtil;
import su.galmetia.slib.api.chat.component.McTextComponent;

public class Button extends GuiAbstractWidget {
    public static final OnPress NO_ACTION = button -> {};
    public static final OnTooltip NO_TOOLTIP = (button, mouseX, mouseY) -> {};

    protected McTextComponent text;
    protected final OnPress onPress;
    protected final OnTooltip onTooltip;

    public Button(int x, int y, int width, int height, McTextComponent text, OnPress onPress, OnTooltip onTooltip) {
        super(x, y, width, height);
        this.text = text;
        this.onPress = onPress;
        this.onTooltip = onTooltip;
    }

    public McTextComponent getText() { return text; }
    public void setText(McTextComponent text) { this.text = text; }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected boolean onClick(double mouseX, double mouseY) {
        onPress();
        return true;
    }

    /** Shows the tooltip, as hovering the button does. */
    public void hover(int mouseX, int mouseY) {
        onTooltip.onTooltip(this, mouseX, mouseY);
    }

    @Override
    public String describe() {
        return "[" + RenderUtil.getTextConverter().convert(text) + "]" + (active ? "" : " (disabled)");
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface OnTooltip {
        void onTooltip(Button button, int mouseX, int mouseY);
    }
}
