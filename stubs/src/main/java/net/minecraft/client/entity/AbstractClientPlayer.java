// Stand-in for the game's client-side player (1.7.10, SRG names): skin locations and the skin
// download through the texture manager.
package net.minecraft.client.entity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public class AbstractClientPlayer extends EntityPlayer {
    /** locationStevePng */
    public static final ResourceLocation field_110314_b = new ResourceLocation("textures/entity/steve.png");

    public AbstractClientPlayer(UUID id, String name) {
        super(id, name);
    }

    /** getLocationSkin */
    public ResourceLocation func_110306_p() {
        return field_110314_b;
    }

    /** func_152123_o: whether the player's own skin has loaded; there is no skin service here. */
    public boolean func_152123_o() {
        return false;
    }

    /** getLocationSkin(name) */
    public static ResourceLocation func_110311_f(String name) {
        return new ResourceLocation("skins/" + name);
    }

    /** getDownloadImageSkin: registers a download texture under the location. */
    public static ThreadDownloadImageData func_110304_a(ResourceLocation location, String name) {
        TextureManager textures = Minecraft.func_71410_x().func_110434_K();
        ITextureObject texture = textures.func_110581_b(location);
        if (!(texture instanceof ThreadDownloadImageData)) {
            texture = new ThreadDownloadImageData(name);
            textures.func_110579_a(location, texture);
        }
        return (ThreadDownloadImageData) texture;
    }
}
