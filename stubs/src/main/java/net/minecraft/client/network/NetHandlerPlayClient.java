/* Stand-in for Minecraft 1.7.10's client play handler (minimal): binds the client to its connection end and tells FML the client connected. */
package net.minecraft.client.network;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.INetHandlerPlayClient;

public class NetHandlerPlayClient implements INetHandlerPlayClient {
    private final NetworkManager manager;

    public NetHandlerPlayClient(Minecraft mc, NetworkManager manager) {
        this.manager = manager;
        manager.func_150719_a(this);
        mc.connection = this;
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(manager));
    }

    /** getNetworkManager */
    public NetworkManager func_147298_b() {
        return manager;
    }
}
