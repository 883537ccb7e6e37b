package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;

/**
 * The game's {@link GuiButton}, used to paint a {@link Widget} with vanilla button art.
 *
 * One instance is reused for every draw: {@link #draw} fills in the per-button state
 * and runs the base class's own {@code drawButton}.
 */
@SideOnly(Side.CLIENT)
final class VanillaButton extends GuiButton {
    private static final VanillaButton BUTTON = new VanillaButton();

    private int state;
    private Runnable foreground;
    /** Per-draw label renderer, or null for the base class's own vanilla label. */
    private Text text;

    private VanillaButton() {
        super(0, 0, 0, 0, 0, "");
    }

    /**
     * Paints the widget as a vanilla button. A non-negative {@code state} overrides the
     * hover state; {@code foreground} and {@code text} apply to this draw only.
     */
    static void draw(Minecraft mc, Widget widget, boolean hovered, int state, String label, int packedColor,
                     Runnable foreground, Text text) {
        VanillaButton button = BUTTON;
        button.field_146128_h = widget.x;
        button.field_146129_i = widget.y;
        button.field_146120_f = widget.width;
        button.field_146121_g = widget.height;
        button.field_146124_l = widget.active;
        button.field_146125_m = true;
        button.field_146126_j = label != null ? label : "";
        button.packedFGColour = packedColor;
        button.state = state;
        button.foreground = foreground;
        button.text = text;
        try {
            // The mouse x is placed inside or just outside the button to force its hover state.
            button.func_146112_a(mc, hovered ? widget.x : widget.x - 1, widget.y);
        } finally {
            button.foreground = null;
            button.text = null;
        }
    }

    @Override
    public int func_146114_a(boolean mouseOver) {
        // vanilla's selector otherwise: 0 disabled, 1 at rest, 2 hovered.
        return state >= 0 ? state : super.func_146114_a(mouseOver);
    }

    @Override
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
        if (foreground != null) foreground.run(); // runs between the button frame and its label
    }

    @Override
    public void func_73732_a(FontRenderer font, String string, int x, int y, int color) {
        if (text != null) {
            text.draw(font, color);
        } else {
            super.func_73732_a(font, string, x, y, color);
        }
    }

    /** Renders the button label in place of the vanilla centred label. */
    interface Text {
        void draw(FontRenderer font, int color);
    }
}
