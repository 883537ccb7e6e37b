package su.galmetia.voice.groups.client.gui

import net.minecraft.client.Minecraft
import net.minecraft.client.resources.DefaultPlayerSkin
import net.minecraft.resources.ResourceLocation
import su.galmetia.lib.mod.client.gui.widget.GuiWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.lib.mod.client.render.texture.ModPlayerSkins
import su.galmetia.voice.groups.protocol.GroupPlayer

fun pvIcon(name: String): ResourceLocation {
    // Example: pvIcon("mic") gives plasmovoice:textures/icons/mic.png.
    return ResourceLocation.parse("plasmovoice:textures/icons/$name.png")
}

fun addonIcon(name: String): ResourceLocation {
    return ResourceLocation.parse("pv_addon_groups:textures/icons/$name.png")
}

/**
 * Draws a player's head, falling back to the default skin when the player is
 * absent or the skin is not loaded.
 */
fun GuiRenderContext.drawHead(
    player: GroupPlayer?,
    x: Int,
    y: Int,
    size: Int,
) {
    // Also falls back when getSkin returns null for a player.
    val skin = player?.let { ModPlayerSkins.getSkin(it.id, it.name) }
        ?: DefaultPlayerSkin.getDefaultTexture()

    // Face, then the hat layer
    blit(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64)
    // Both layers are 8×8 texels of the 64×64 skin, the face at u=8 and the hat at u=40. Each is
    // scaled to size×size, and the hat is drawn over the face.
    blit(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64)
}

/**
 * Paints the background of a list row: the in-world list background when a
 * world is loaded, the menu one otherwise.
 */
fun GuiRenderContext.drawRowBackground(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
) {
    val inWorld = Minecraft.getInstance().level != null
    // The width×height region is read from the 32×32 texture starting at 0,0.
    blit(
        if (inWorld) GuiWidget.INWORLD_MENU_LIST_BACKGROUND_LOCATION
        else GuiWidget.MENU_LIST_BACKGROUND_LOCATION,
        x,
        y,
        0f,
        0f,
        width,
        height,
        32,
        32,
    )
}
