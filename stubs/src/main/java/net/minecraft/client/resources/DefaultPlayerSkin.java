/*
 * Stand-in for the game client's default player skin (Minecraft is not served here).
 */
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static ResourceLocation getDefaultTexture() {
        return ResourceLocation.parse("minecraft:textures/entity/player/wide/steve.png");
    }
}
