/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a text label; the
 * text may come from a supplier (null shows nothing).
 */
package su.galmetia.lib.mod.client.gui.components;

import java.awt.Color;
import java.util.function.Supplier;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.RenderUtil;
import su.galmetia.slib.api.chat.component.McTextComponent;

public class TextWidget extends GuiAbstractWidget {
    private final Supplier<McTextComponent> text;
    protected final Color color;
    protected final boolean wrap;

    public TextWidget(Supplier<McTextComponent> text, Color color, boolean wrap, int width) {
        super(0, 0, width, 10);
        this.text = text;
        this.color = color;
        this.wrap = wrap;
    }

    public TextWidget(Supplier<McTextComponent> text, Color color, boolean wrap) {
        this(text, color, wrap, 0);
    }

    public TextWidget(McTextComponent text, Color color, boolean wrap) {
        this(() -> text, color, wrap, RenderUtil.getTextWidth(text));
    }

    public McTextComponent getText() {
        return text.get();
    }

    @Override
    public String describe() {
        McTextComponent shown = text.get();
        return shown == null ? "" : RenderUtil.getTextConverter().convert(shown).getString();
    }
}
