/*
 * Stand-in for the voice host's addon channels (the host is not served here): a loopback in one
 * JVM. The server side registers a receiver per channel key and sends bytes to a player; each
 * player has a ClientEnd, the client side, which listens per channel key and sends bytes to the
 * server. Bytes are delivered synchronously on the sending thread; bytes for a channel nobody
 * listens to are dropped, as the network would.
 */
package su.galmetia.voice.api.server.channel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import su.galmetia.slib.api.entity.player.McPlayer;

public final class AddonChannels {

    /** Server-side receiver of one channel. */
    public interface Receiver {
        void receive(McPlayer player, byte[] data);
    }

    private final Map<String, Receiver> receivers = new ConcurrentHashMap<>();
    private final Map<UUID, ClientEnd> clients = new ConcurrentHashMap<>();

    public void registerReceiver(String channel, Receiver receiver) {
        receivers.put(channel, receiver);
    }

    public void unregisterReceiver(String channel) {
        receivers.remove(channel);
    }

    /** Sends [data] to the player's client end. */
    public void send(McPlayer player, String channel, byte[] data) {
        ClientEnd client = clients.get(player.getUuid());
        if (client != null) client.deliver(channel, data);
    }

    /** The client end of a connected player, created when the player connects. */
    public ClientEnd client(McPlayer player) {
        return clients.computeIfAbsent(player.getUuid(), id -> new ClientEnd(player));
    }

    public void disconnect(McPlayer player) {
        clients.remove(player.getUuid());
    }

    /** One player's side of the channels, where a client stand-in plugs in. */
    public final class ClientEnd {
        private final McPlayer player;
        private final Map<String, Consumer<byte[]>> listeners = new ConcurrentHashMap<>();

        private ClientEnd(McPlayer player) {
            this.player = player;
        }

        public McPlayer getPlayer() {
            return player;
        }

        /** Receives what the server sends on [channel]; one listener per channel. */
        public void listen(String channel, Consumer<byte[]> listener) {
            listeners.put(channel, listener);
        }

        public void unlisten(String channel) {
            listeners.remove(channel);
        }

        /** Sends [data] to the server's receiver of [channel]. */
        public void send(String channel, byte[] data) {
            Receiver receiver = receivers.get(channel);
            if (receiver != null) receiver.receive(player, data);
        }

        private void deliver(String channel, byte[] data) {
            Consumer<byte[]> listener = listeners.get(channel);
            if (listener != null) listener.accept(data);
        }
    }
}
