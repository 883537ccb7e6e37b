/*
 * Wraps a label supplier and an action as a clickable widget: the label is read again on every
 * render, so it follows changing state, and a left click on an active widget runs the action.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

/** A vanilla-looking button running its action on a left click while active. */
@SideOnly(Side.CLIENT)
class ButtonWidget extends Widget {
    private final Supplier<String> label;
    private final Runnable action;

    ButtonWidget(int width, Supplier<String> label, Runnable action) {
        super(width);
        this.label = label;
        this.action = action;
    }

    @Override
    void render(Minecraft mc, int mouseX, int mouseY) {
        VanillaButton.draw(mc, this, isMouseOver(mouseX, mouseY), -1,
                fit(mc.field_71466_p, label.get(), width - 6), 0, null, null);
    }

    @Override
    boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Inactive widgets and other mouse buttons report the click as unused, so the caller may
        // hand it on.
        if (!active || button != 0) return false;
        action.run();
        return true;
    }
}
