/* Stand-in for Minecraft 1.7.10's player list: login, logout and lookups, with the FML player events. */
package net.minecraft.server.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;

public class ServerConfigurationManager {
    private final MinecraftServer server;
    /** playerEntityList */
    public final List<EntityPlayerMP> field_72404_b = new CopyOnWriteArrayList<>();

    public ServerConfigurationManager(MinecraftServer server) {
        this.server = server;
    }

    /** initializeConnectionToPlayer: binds the connection, lists the player, fires PlayerLoggedInEvent */
    public void func_72355_a(NetworkManager manager, EntityPlayerMP player) {
        new NetHandlerPlayServer(server, manager, player);
        field_72404_b.add(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** playerLoggedOut: fires PlayerLoggedOutEvent, then unlists the player */
    public void func_72367_e(EntityPlayerMP player) {
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        field_72404_b.remove(player);
    }

    /** getPlayerByUsername (ignoring case) */
    public EntityPlayerMP func_152612_a(String name) {
        for (EntityPlayerMP player : field_72404_b) {
            if (player.func_70005_c_().equalsIgnoreCase(name)) return player;
        }
        return null;
    }
}
