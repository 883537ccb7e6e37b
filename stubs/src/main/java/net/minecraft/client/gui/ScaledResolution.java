// Stand-in for the game's GUI-scaled resolution (1.7.10, SRG names): a fixed GUI scale of 2.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width;
    private final int height;

    public ScaledResolution(Minecraft mc, int displayWidth, int displayHeight) {
        this.width = displayWidth / 2;
        this.height = displayHeight / 2;
    }

    /** getScaledWidth */
    public int func_78326_a() {
        return width;
    }

    /** getScaledHeight */
    public int func_78328_b() {
        return height;
    }
}
