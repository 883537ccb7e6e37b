/* Stand-in for Minecraft 1.7.10's server play handler: binds a player to its connection. */
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.INetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;

public class NetHandlerPlayServer implements INetHandlerPlayServer {
    /** netManager */
    public final NetworkManager field_147371_a;
    /** playerEntity */
    public EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(MinecraftServer server, NetworkManager manager, EntityPlayerMP player) {
        this.field_147371_a = manager;
        this.field_147369_b = player;
        player.field_71135_a = this;
        manager.func_150719_a(this);
    }
}
