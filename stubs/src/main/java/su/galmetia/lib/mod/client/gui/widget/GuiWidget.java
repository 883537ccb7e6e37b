/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): the shared list
 * background textures.
 */
package su.galmetia.lib.mod.client.gui.widget;

import net.minecraft.resources.ResourceLocation;

public interface GuiWidget {
    ResourceLocation MENU_LIST_BACKGROUND_LOCATION = ResourceLocation.parse("minecraft:textures/gui/menu_list_background.png");
    ResourceLocation INWORLD_MENU_LIST_BACKGROUND_LOCATION = ResourceLocation.parse("minecraft:textures/gui/inworld_menu_list_background.png");
}
