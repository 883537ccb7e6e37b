/* Stand-in for Minecraft 1.7.10's server-side play handler type. */
package net.minecraft.network.play;

import net.minecraft.network.INetHandler;

public interface INetHandlerPlayServer extends INetHandler {
}
