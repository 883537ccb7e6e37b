// Stand-in for the game's resource manager interface (1.7.10).
package net.minecraft.client.resources;

public interface IResourceManager {
}
