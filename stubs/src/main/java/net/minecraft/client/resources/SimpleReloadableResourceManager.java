// Stand-in for the game's resource manager (1.7.10, SRG names): keeps the reload listeners and
// calls them on registration and on every reload.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;

public class SimpleReloadableResourceManager implements IReloadableResourceManager {
    private final List<IResourceManagerReloadListener> listeners = new ArrayList<>();

    @Override
    public void func_110542_a(IResourceManagerReloadListener listener) {
        listeners.add(listener);
        listener.func_110549_a(this);
    }

    /** reloadResources */
    public void reload() {
        for (IResourceManagerReloadListener listener : listeners) listener.func_110549_a(this);
    }
}
