// Stand-in for the game's texture manager (1.7.10, SRG names): a map of loaded textures; binding
// records the bound location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, ITextureObject> textures = new HashMap<>();
    public ResourceLocation bound;

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        bound = location;
    }

    /** getTexture */
    public ITextureObject func_110581_b(ResourceLocation location) {
        return textures.get(location);
    }

    /** loadTexture */
    public boolean func_110579_a(ResourceLocation location, ITextureObject texture) {
        textures.put(location, texture);
        return true;
    }

    /** deleteTexture */
    public void func_147645_c(ResourceLocation location) {
        textures.remove(location);
    }
}
