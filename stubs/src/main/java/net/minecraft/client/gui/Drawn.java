// No game counterpart: the record of what the stand-in renderer (Gui, FontRenderer, GuiButton)
// drew, so a host can print a frame as text instead of pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public final class Drawn {
    public enum Kind { TEXT, RECT, BUTTON, TOOLTIP }

    /** Everything drawn since the last {@link #clear()}. */
    public static final List<Drawn> FRAME = new ArrayList<>();

    public final Kind kind;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final String text;
    public final int color;
    public final boolean enabled;

    public Drawn(Kind kind, int x, int y, int width, int height, String text, int color, boolean enabled) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
        this.color = color;
        this.enabled = enabled;
    }

    public static void clear() {
        FRAME.clear();
    }

    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
