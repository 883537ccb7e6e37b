/*
 * Shows a label with an arrow and, while open, a stack of option rows drawn below it in the
 * overlay pass. A click on an option row hands that option's index to onPick and closes the list,
 * while a click on the head toggles it. A click elsewhere closes it through clickedOutside.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

/** A button that opens the list of its options below it; a click on one picks it. */
@SideOnly(Side.CLIENT)
final class DropDownWidget extends Widget {
    private static final int OPTION_HEIGHT = 20;

    private final Supplier<String> label;
    private final List<String> options;
    private final IntConsumer onPick;
    /**
     * True while the option rows are shown; cleared by a pick or by a click elsewhere.
     */
    private boolean open;

    DropDownWidget(int width, Supplier<String> label, List<String> options, IntConsumer onPick) {
        super(width);
        this.label = label;
        this.options = options;
        this.onPick = onPick;
    }

    @Override
    void render(Minecraft mc, int mouseX, int mouseY) {
        VanillaButton.draw(mc, this, super.isMouseOver(mouseX, mouseY), -1,
                fit(mc.field_71466_p, label.get(), width - 14) + (open ? " ^" : " v"), 0, null, null);
    }

    @Override
    void renderOverlay(Minecraft mc, int mouseX, int mouseY) {
        if (!open) return;
        // The draw helper takes this widget's position, so y is moved down one option height per
        // option and restored afterwards; the hover test reads the shifted y as well.
        int saved = y;
        for (String option : options) {
            y += OPTION_HEIGHT;
            VanillaButton.draw(mc, this, super.isMouseOver(mouseX, mouseY), -1,
                    fit(mc.field_71466_p, option, width - 6), 0, null, null);
        }
        y = saved;
    }

    @Override
    boolean isMouseOver(int mouseX, int mouseY) {
        // While open, the hit area grows by one option height per option, so the tab routes clicks
        // on the list to this widget.
        int h = open ? height + options.size() * OPTION_HEIGHT : height;
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + h;
    }

    @Override
    boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (!active || button != 0) return false;
        if (open && mouseY >= y + height) {
            // The index comes from the offset below the head: with y 40 and height 20, a click at
            // mouseY 85 gives (85 - 40 - 20) / 20 = 1, the second option.
            onPick.accept((mouseY - y - height) / OPTION_HEIGHT);
            open = false;
        } else {
            // A click on the head closes an open list and opens a closed one only when it has
            // options.
            open = !open && !options.isEmpty();
        }
        return true;
    }

    @Override
    void clickedOutside() {
        open = false;
    }
}
