/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a widget with a
 * position, a size, an active and a visible flag and children. Drawing does nothing; a click
 * inside an active, visible widget goes to its children first, then to {@link #onClick}.
 * {@link #describe()} gives the widget's text form for the host's printouts.
 */
package su.galmetia.lib.mod.client.gui.widget;

import java.util.ArrayList;
import java.util.List;

import su.galmetia.lib.mod.client.render.gui.GuiRenderContext;

public abstract class GuiAbstractWidget implements GuiWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean active = true;
    public boolean visible = true;

    protected GuiAbstractWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    /** Direct children, laid out by {@link #place()}. */
    public List<GuiAbstractWidget> children() {
        return List.of();
    }

    /** All visible widgets below this one, depth first. */
    public List<GuiAbstractWidget> descendants() {
        List<GuiAbstractWidget> out = new ArrayList<>();
        for (GuiAbstractWidget child : children()) {
            if (!child.visible) continue;
            out.add(child);
            out.addAll(child.descendants());
        }
        return out;
    }

    /** Lays out the children inside this widget. */
    public void place() {
    }

    public void render(GuiRenderContext context, int mouseX, int mouseY, float delta) {
        for (GuiAbstractWidget child : children()) {
            if (child.visible) child.render(context, mouseX, mouseY, delta);
        }
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        for (GuiAbstractWidget child : children()) {
            if (child.mouseClicked(mouseX, mouseY, button)) return true;
        }
        if (!active) return false;
        return onClick(mouseX, mouseY);
    }

    /** Handles a click on this widget itself; false lets it pass on. */
    protected boolean onClick(double mouseX, double mouseY) {
        return false;
    }

    /** The widget's text form: its type and what it shows. */
    public String describe() {
        return getClass().getSimpleName();
    }
}
