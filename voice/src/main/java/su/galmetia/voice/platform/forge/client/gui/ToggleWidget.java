/*
 * Builds a ButtonWidget whose label reads the current value through VoiceLang each frame and whose
 * action hands the negated value to onChange; the widget keeps no value of its own, so what it
 * shows changes only when the supplier does.
 */
package su.galmetia.voice.platform.forge.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import su.galmetia.voice.platform.forge.client.lang.VoiceLang;

/** An on/off button: a click hands the flipped value on. */
@SideOnly(Side.CLIENT)
final class ToggleWidget extends ButtonWidget {

    ToggleWidget(int width, BooleanSupplier value, Consumer<Boolean> onChange) {
        super(width,
                () -> VoiceLang.format(value.getAsBoolean() ? "gui.plasmovoice.toggle.on" : "gui.plasmovoice.toggle.off"),
                () -> onChange.accept(!value.getAsBoolean()));
    }
}
