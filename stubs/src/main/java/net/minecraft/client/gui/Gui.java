// Stand-in for the game's Gui base (1.7.10, SRG names): rectangles and strings are recorded in Drawn.
package net.minecraft.client.gui;

public class Gui {
    /** drawRect */
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        Drawn.FRAME.add(new Drawn(Drawn.Kind.RECT, Math.min(left, right), Math.min(top, bottom),
                Math.abs(right - left), Math.abs(bottom - top), null, color, true));
    }

    /** drawScaledCustomSizeModalRect: a textured quad; nothing to record. */
    public static void func_152125_a(int x, int y, float u, float v, int uWidth, int vHeight,
                                     int width, int height, float tileWidth, float tileHeight) {
    }

    /** drawCenteredString */
    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {
        font.func_78261_a(text, x - font.func_78256_a(text) / 2, y, color);
    }
}
