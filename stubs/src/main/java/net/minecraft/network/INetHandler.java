/* Stand-in for Minecraft 1.7.10's network handler marker. */
package net.minecraft.network;

public interface INetHandler {
}
