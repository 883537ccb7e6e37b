/*
 * Stand-in for the Velocity proxy API (not served here): only what the plug-ins here call.
 */
package com.velocitypowered.api.event.proxy;

public final class ProxyInitializeEvent {
}
