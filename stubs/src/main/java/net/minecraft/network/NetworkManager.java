/*
 * Stand-in for Minecraft 1.7.10's connection. Two ends made by loopback() form one connection inside
 * the JVM: a custom payload sent on one end is handed to the FML channel of its name as an event of
 * the other end.
 */
package net.minecraft.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.util.IChatComponent;

public class NetworkManager {
    private final boolean clientSide;
    private NetworkManager peer;
    private INetHandler handler;
    private volatile boolean open = true;

    public NetworkManager(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** One connection: [0] the client end, [1] the server end. */
    public static NetworkManager[] loopback() {
        NetworkManager client = new NetworkManager(true);
        NetworkManager server = new NetworkManager(false);
        client.peer = server;
        server.peer = client;
        return new NetworkManager[] {client, server};
    }

    /** The other end of this connection. */
    public NetworkManager peer() {
        return peer;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** isChannelOpen */
    public boolean func_150724_d() {
        return open;
    }

    /** getNetHandler */
    public INetHandler func_150729_e() {
        return handler;
    }

    /** setNetHandler */
    public void func_150719_a(INetHandler handler) {
        this.handler = handler;
    }

    /** closeChannel: closes both ends */
    public void func_150718_a(IChatComponent reason) {
        open = false;
        if (peer != null) peer.open = false;
    }

    /** scheduleOutboundPacket: delivered to the other end while the connection is open */
    public void func_150725_a(FMLProxyPacket packet) {
        if (open && peer != null) NetworkRegistry.INSTANCE.deliver(peer, packet);
    }
}
