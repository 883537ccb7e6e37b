/* Stand-in for FML 1.7.10's network events: a custom payload arrived on a connection end; the client connected. */
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.network.INetHandler;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.network.play.INetHandlerPlayServer;

public class FMLNetworkEvent<T extends INetHandler> extends Event {
    public final T handler;
    public final NetworkManager manager;

    @SuppressWarnings("unchecked")
    FMLNetworkEvent(NetworkManager manager) {
        this.manager = manager;
        this.handler = (T) manager.func_150729_e();
    }

    public static class CustomPacketEvent<S extends INetHandler> extends FMLNetworkEvent<S> {
        /**
         * FML's version also holds a reply packet, which is sent back when set.
         */
        public final FMLProxyPacket packet;

        CustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
            super(manager);
            this.packet = packet;
        }
    }

    public static class ServerCustomPacketEvent extends CustomPacketEvent<INetHandlerPlayServer> {
        public ServerCustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
            super(manager, packet);
        }
    }

    public static class ClientCustomPacketEvent extends CustomPacketEvent<INetHandlerPlayClient> {
        public ClientCustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
            super(manager, packet);
        }
    }

    /**
     * FML's version also reports isLocal and connectionType.
     */
    public static class ClientConnectedToServerEvent extends FMLNetworkEvent<INetHandlerPlayClient> {
        public ClientConnectedToServerEvent(NetworkManager manager) {
            super(manager);
        }
    }
}
