// Stand-in for the game's button (1.7.10, SRG names): drawing records the button in Drawn, then
// its label through the font in vanilla's colours.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146120_f;
    public int field_146121_g;
    public int field_146128_h;
    public int field_146129_i;
    public String field_146126_j;
    public int field_146127_k;
    public boolean field_146124_l = true;
    public boolean field_146125_m = true;
    public int packedFGColour;

    public GuiButton(int id, int x, int y, int width, int height, String label) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.field_146126_j = label;
    }

    /** getHoverState */
    public int func_146114_a(boolean mouseOver) {
        return !field_146124_l ? 0 : mouseOver ? 2 : 1;
    }

    /** drawButton */
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m) return;
        boolean hovered = mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        int state = func_146114_a(hovered);
        // Unlike the game, no widget texture is bound or drawn, so this record is all that stands
        // for the button's face.
        Drawn.FRAME.add(new Drawn(Drawn.Kind.BUTTON, field_146128_h, field_146129_i, field_146120_f, field_146121_g,
                field_146126_j, 0, state != 0));
        func_146119_b(mc, mouseX, mouseY);
        int color = packedFGColour != 0 ? packedFGColour : state == 0 ? 0xA0A0A0 : state == 2 ? 0xFFFFA0 : 0xE0E0E0;
        func_73732_a(mc.field_71466_p, field_146126_j, field_146128_h + field_146120_f / 2,
                field_146129_i + (field_146121_g - 8) / 2, color);
    }

    /** mouseDragged */
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY) {
    }

    /** mousePressed */
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }
}
