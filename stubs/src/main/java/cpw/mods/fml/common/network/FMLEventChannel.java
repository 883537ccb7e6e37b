/* Stand-in for FML 1.7.10's event-driven channel: sends payloads over the connection and posts arrivals to its handlers. */
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

public final class FMLEventChannel {
    private final EventBus bus = new EventBus();

    public void register(Object handler) {
        bus.register(handler);
    }

    public void unregister(Object handler) {
        bus.unregister(handler);
    }

    /** Sends to one player's client over the player's connection. */
    public void sendTo(FMLProxyPacket packet, EntityPlayerMP player) {
        player.field_71135_a.field_147371_a.func_150725_a(packet);
    }

    /** Sends from this JVM's game client over its current connection. */
    public void sendToServer(FMLProxyPacket packet) {
        Minecraft.func_71410_x().func_147114_u().func_147298_b().func_150725_a(packet);
    }

    void post(Event event) {
        bus.post(event);
    }
}
