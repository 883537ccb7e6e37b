// Stand-in for the game's texture object interface (1.7.10).
package net.minecraft.client.renderer.texture;

public interface ITextureObject {
}
