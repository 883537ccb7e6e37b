/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a row of widgets
 * placed side by side with a gap; null widgets are left out.
 */
package su.galmetia.lib.mod.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget;

public class CompositeRowWidget extends GuiAbstractWidget {
    private final int gap;
    private final List<GuiAbstractWidget> widgets = new ArrayList<>();

    public CompositeRowWidget(int gap, int width, GuiAbstractWidget... widgets) {
        super(0, 0, width, 0);
        this.gap = gap;
        for (GuiAbstractWidget widget : widgets) {
            if (widget != null) this.widgets.add(widget);
        }
    }

    public CompositeRowWidget(int gap, GuiAbstractWidget... widgets) {
        this(gap, 0, widgets);
    }

    @Override
    public List<GuiAbstractWidget> children() {
        return widgets;
    }

    @Override
    public void place() {
        int left = x;
        int rowHeight = 0;
        for (GuiAbstractWidget widget : widgets) {
            if (!widget.visible) continue;
            widget.setX(left);
            widget.setY(y);
            widget.place();
            // A widget without its own width takes 100 px, as a filling field would.
            if (widget.getWidth() <= 0) widget.setWidth(100);
            left += widget.getWidth() + gap;
            rowHeight = Math.max(rowHeight, widget.getHeight());
        }
        width = Math.max(width, left - gap - x);
        height = rowHeight;
    }
}
