/*
 * Stand-in for the Velocity proxy API (not served here): only what the plug-ins here call.
 */
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginDescription {
    Optional<String> getVersion();
}
