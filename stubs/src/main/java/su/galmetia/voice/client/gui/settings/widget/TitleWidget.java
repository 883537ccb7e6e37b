/*
 * Stand-in for the voice client's settings widgets (not served here): a section title with
 * widgets before and after it.
 */
package su.galmetia.voice.client.gui.settings.widget;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;
import su.galmetia.lib.mod.client.render.RenderUtil;
import su.galmetia.slib.api.chat.component.McTextComponent;

public class TitleWidget extends GuiAbstractWidget {
    private final McTextComponent title;
    private final List<GuiAbstractWidget> children = new ArrayList<>();
    private final List<GuiAbstractWidget> trailing;

    public TitleWidget(McTextComponent title, List<GuiAbstractWidget> leading, List<GuiAbstractWidget> trailing) {
        super(0, 0, 0, 20);
        this.title = title;
        this.trailing = trailing;
        children.addAll(leading);
        children.addAll(trailing);
    }

    @Override
    public List<GuiAbstractWidget> children() {
        return children;
    }

    @Override
    public void place() {
        int left = x;
        for (GuiAbstractWidget widget : children) {
            if (trailing.contains(widget)) continue;
            widget.setX(left);
            widget.setY(y);
            left += widget.getWidth() + 4;
        }
        left += RenderUtil.getTextWidth(title) + 8;
        for (GuiAbstractWidget widget : trailing) {
            widget.setX(left);
            widget.setY(y);
            left += widget.getWidth() + 4;
        }
        width = left - x;
    }

    @Override
    public String describe() {
        return "== " + RenderUtil.getTextConverter().convert(title) + " ==";
    }
}
