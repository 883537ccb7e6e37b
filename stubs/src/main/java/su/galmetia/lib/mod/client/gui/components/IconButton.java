/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): a button showing an
 * icon; its text form is the icon name.
 */
package su.galmetia.lib.mod.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import su.galmetia.slib.api.chat.component.McTextComponent;

public class IconButton extends Button {
    private final Supplier<ResourceLocation> icon;
    private final boolean transparent;

    public IconButton(int x, int y, int width, int height, OnPress onPress, OnTooltip onTooltip,
                      Supplier<ResourceLocation> icon, boolean transparent) {
        super(x, y, width, height, McTextComponent.empty(), onPress, onTooltip);
        this.icon = icon;
        this.transparent = transparent;
    }

    public IconButton(int x, int y, int width, int height, OnPress onPress, OnTooltip onTooltip,
                      ResourceLocation icon, boolean transparent) {
        this(x, y, width, height, onPress, onTooltip, () -> icon, transparent);
    }

    public ResourceLocation getIcon() {
        return icon.get();
    }

    @Override
    public String describe() {
        String path = getIcon().path();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        return "[icon " + name + "]" + (active ? "" : " (disabled)");
    }
}
