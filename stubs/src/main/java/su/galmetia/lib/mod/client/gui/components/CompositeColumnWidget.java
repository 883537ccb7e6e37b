/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a column of widgets
 * stacked with a gap.
 */
package su.galmetia.lib.mod.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;

public class CompositeColumnWidget extends GuiAbstractWidget {
    private final int gap;
    private final int paddingTop;
    private List<GuiAbstractWidget> widgets = new ArrayList<>();

    public CompositeColumnWidget(int gap, int paddingTop) {
        super(0, 0, 0, 0);
        this.gap = gap;
        this.paddingTop = paddingTop;
    }

    public CompositeColumnWidget(int gap) {
        this(gap, 0);
    }

    public <T extends GuiAbstractWidget> T add(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<GuiAbstractWidget> getWidgets() { return widgets; }

    public void setWidgets(List<GuiAbstractWidget> widgets) {
        this.widgets = new ArrayList<>(widgets);
        place();
    }

    @Override
    public List<GuiAbstractWidget> children() {
        return widgets;
    }

    @Override
    public void place() {
        int top = y + paddingTop;
        for (GuiAbstractWidget widget : widgets) {
            if (!widget.visible) continue;
            widget.setX(x);
            widget.setY(top);
            widget.place();
            width = Math.max(width, widget.getWidth());
            top += widget.getHeight() + gap;
        }
        height = Math.max(0, top - gap - y);
    }
}
