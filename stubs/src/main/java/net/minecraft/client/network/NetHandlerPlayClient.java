// Stand-in for the game's client play-connection handler (1.7.10).
package net.minecraft.client.network;

public class NetHandlerPlayClient {
}
