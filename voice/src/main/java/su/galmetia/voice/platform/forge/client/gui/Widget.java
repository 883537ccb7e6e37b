package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

/**
 * A control inside a {@link SettingsTab.Row}: placed by its row, painted, and given the clicks and
 * keys that reach it.
 */
@SideOnly(Side.CLIENT)
abstract class Widget {
    private static final String ELLIPSIS = "...";

    int x;
    int y;
    int width;
    int height = 20;
    boolean active = true;

    Widget(int width) {
        this.width = width;
    }

    abstract void render(Minecraft mc, int mouseX, int mouseY);

    /** Paints what lies over the following rows, such as an open list. */
    void renderOverlay(Minecraft mc, int mouseX, int mouseY) {
    }

    boolean isMouseOver(int mouseX, int mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A click over this widget; true when it was used. */
    boolean mouseClicked(int mouseX, int mouseY, int button) {
        return false;
    }

    /** A click that landed elsewhere. */
    void clickedOutside() {
    }

    /** A key; true when it was used. */
    boolean keyTyped(char typedChar, int keyCode) {
        return false;
    }

    String tooltip(int mouseX, int mouseY) {
        return null;
    }

    /** The text, cut with "..." to fit the width. */
    static String fit(FontRenderer font, String text, int width) {
        if (text == null) return "";
        if (font.func_78256_a(text) <= width) return text;
        String cut = text;
        while (!cut.isEmpty() && font.func_78256_a(cut + ELLIPSIS) > width) cut = cut.substring(0, cut.length() - 1);
        return cut + ELLIPSIS;
    }
}
