// Stand-in for the game's reloadable resource manager interface (1.7.10, SRG names).
package net.minecraft.client.resources;

public interface IReloadableResourceManager extends IResourceManager {
    /** registerReloadListener */
    void func_110542_a(IResourceManagerReloadListener listener);
}
