// Stand-in for the game's screen base (1.7.10, SRG names). The public input methods at the end
// play the part of the game's mouse and keyboard handling (handleMouseInput/handleKeyboardInput).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    @SuppressWarnings("rawtypes")
    public List field_146292_n = new ArrayList();
    public FontRenderer field_146289_q;

    /** setWorldAndResolution */
    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        this.field_146292_n.clear();
        func_73866_w_();
    }

    /** initGui */
    public void func_73866_w_() {
    }

    /** drawScreen */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object button : field_146292_n) ((GuiButton) button).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /** keyTyped */
    protected void func_73869_a(char typedChar, int keyCode) {
        // The game also hands input focus back to the world after closing; this stub only closes
        // the screen.
        if (keyCode == 1) field_146297_k.func_147108_a(null);
    }

    /** mouseClicked */
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (Object object : new ArrayList<Object>(field_146292_n)) {
            GuiButton b = (GuiButton) object;
            // Unlike the game, this plays no press sound and does not remember the selected
            // button.
            if (b.func_146116_c(field_146297_k, mouseX, mouseY)) func_146284_a(b);
        }
    }

    /** mouseClickMove */
    protected void func_146273_a(int mouseX, int mouseY, int lastButton, long timeSinceLastClick) {
    }

    /** mouseMovedOrUp */
    protected void func_146286_b(int mouseX, int mouseY, int which) {
    }

    /** actionPerformed */
    protected void func_146284_a(GuiButton button) {
    }

    /** updateScreen */
    public void func_73876_c() {
    }

    /** onGuiClosed */
    public void func_146281_b() {
    }

    /** doesGuiPauseGame */
    public boolean func_73868_f() {
        return true;
    }

    /** drawDefaultBackground */
    public void func_146276_q_() {
    }

    /** drawHoveringText: the lines are recorded as a tooltip. */
    @SuppressWarnings("rawtypes")
    protected void func_146283_a(List lines, int x, int y) {
        // The game draws a framed box near the pointer; here each line is only recorded, 10 below
        // the last.
        for (Object line : lines) {
            Drawn.FRAME.add(new Drawn(Drawn.Kind.TOOLTIP, x, y, 0, 0, String.valueOf(line), 0, true));
            y += 10;
        }
    }

    // ---- the game's input handling ----

    public void mouseDown(int x, int y, int button) {
        field_146297_k.mouseX = x;
        field_146297_k.mouseY = y;
        func_73864_a(x, y, button);
    }

    public void mouseDrag(int x, int y, int button, long held) {
        field_146297_k.mouseX = x;
        field_146297_k.mouseY = y;
        func_146273_a(x, y, button, held);
    }

    public void mouseUp(int x, int y, int button) {
        field_146297_k.mouseX = x;
        field_146297_k.mouseY = y;
        func_146286_b(x, y, button);
    }

    public void keyDown(char typedChar, int keyCode) {
        func_73869_a(typedChar, keyCode);
    }
}
