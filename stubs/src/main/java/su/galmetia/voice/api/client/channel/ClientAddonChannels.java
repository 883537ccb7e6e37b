/*
 * Stand-in for the voice client's addon channels (the host is not served here): the client side
 * of the server stand-in's loopback. An addon registers one handler per channel key and sends
 * bytes to the server; while not connected, sent bytes are dropped, as the network would.
 */
package su.galmetia.voice.api.client.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import su.galmetia.voice.api.server.channel.AddonChannels;

public final class ClientAddonChannels {
    private final Map<String, Consumer<byte[]>> handlers = new ConcurrentHashMap<>();
    private volatile AddonChannels.ClientEnd end;

    public void register(String key, Consumer<byte[]> handler) {
        handlers.put(key, handler);
        AddonChannels.ClientEnd end = this.end;
        if (end != null) end.listen(key, handler);
    }

    public void unregister(String key) {
        handlers.remove(key);
        AddonChannels.ClientEnd end = this.end;
        if (end != null) end.unlisten(key);
    }

    public void send(String key, byte[] data) {
        AddonChannels.ClientEnd end = this.end;
        if (end != null) end.send(key, data);
    }

    /** Host side: plugs into the player's end of the server's loopback. */
    public void connect(AddonChannels.ClientEnd end) {
        this.end = end;
        handlers.forEach(end::listen);
    }

    public void disconnect() {
        AddonChannels.ClientEnd end = this.end;
        this.end = null;
        if (end != null) handlers.keySet().forEach(end::unlisten);
    }
}
