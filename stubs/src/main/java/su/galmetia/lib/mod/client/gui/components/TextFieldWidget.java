/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a text field with
 * a placeholder, a responder told of each change and a display formatter.
 */
package su.galmetia.lib.mod.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.RenderUtil;
import su.galmetia.slib.api.chat.component.McTextComponent;

public class TextFieldWidget extends GuiAbstractWidget {
    private final McTextComponent placeholder;
    private String value = "";
    private Consumer<String> responder;
    private BiFunction<String, Integer, McTextComponent> formatter = (value, position) -> McTextComponent.literal(value);

    public TextFieldWidget(int x, int y, int width, int height, McTextComponent placeholder) {
        super(x, y, width, height);
        this.placeholder = placeholder;
    }

    public String getValue() { return value; }

    /** Sets the text, as typing does, and tells the responder. */
    public void setValue(String value) {
        if (value.equals(this.value)) return;
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFormatter(BiFunction<String, Integer, McTextComponent> formatter) { this.formatter = formatter; }

    public McTextComponent getPlaceholder() { return placeholder; }

    @Override
    public String describe() {
        String shown = value.isEmpty()
                ? "(" + RenderUtil.getTextConverter().convert(placeholder) + ")"
                : RenderUtil.getTextConverter().convert(formatter.apply(value, 0)).getString();
        return "{field " + shown + "}" + (active ? "" : " (disabled)");
    }
}
