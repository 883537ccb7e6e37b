/*
 * Stand-in for the Velocity proxy API (not served here): only what the plug-ins here call.
 */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.plugin.PluginManager;

public interface ProxyServer {
    PluginManager getPluginManager();
}
