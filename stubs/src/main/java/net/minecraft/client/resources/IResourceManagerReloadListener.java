// Stand-in for the game's resource reload listener (1.7.10, SRG names).
package net.minecraft.client.resources;

public interface IResourceManagerReloadListener {
    /** onResourceManagerReload */
    void func_110549_a(IResourceManager manager);
}
