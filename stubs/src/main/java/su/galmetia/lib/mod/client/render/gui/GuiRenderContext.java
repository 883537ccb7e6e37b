/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): the draw context.
 * Nothing is drawn; the textures blitted are recorded.
 */
package su.galmetia.lib.mod.client.render.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiRenderContext {
    public final List<ResourceLocation> blits = new ArrayList<>();

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blits.add(texture);
    }
}
