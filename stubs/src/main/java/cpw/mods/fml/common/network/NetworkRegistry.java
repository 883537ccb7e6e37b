/* Stand-in for FML 1.7.10's network registry: one channel per name, shared by both sides in one JVM. */
package cpw.mods.fml.common.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.network.NetworkManager;

public enum NetworkRegistry {
    INSTANCE;

    private final Map<String, FMLEventChannel> channels = new ConcurrentHashMap<>();

    /** The channel of this name; a second call returns the same channel. */
    public FMLEventChannel newEventDrivenChannel(String name) {
        return channels.computeIfAbsent(name, ignored -> new FMLEventChannel());
    }

    /** Hands a payload that arrived on {@code to} to the channel of its name as a client or server event. */
    public void deliver(NetworkManager to, FMLProxyPacket packet) {
        FMLEventChannel channel = channels.get(packet.channel());
        if (channel == null) return;
        channel.post(to.isClientSide()
                ? new FMLNetworkEvent.ClientCustomPacketEvent(to, packet)
                : new FMLNetworkEvent.ServerCustomPacketEvent(to, packet));
    }
}
