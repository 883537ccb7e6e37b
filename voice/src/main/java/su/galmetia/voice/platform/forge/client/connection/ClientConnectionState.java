package su.galmetia.voice.platform.forge.client.connection;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import su.galmetia.voice.platform.forge.client.audio.ClientCapture;
import su.galmetia.voice.platform.forge.client.audio.ClientVoiceSources;
import su.galmetia.voice.proto.data.player.VoicePlayerInfo;

/**
 * One connection to the voice server: its config, the UDP endpoint, the voice players it lists,
 * the sources it plays and the capture over its granted activations.
 */
public final class ClientConnectionState {

    private final ClientConfig config;
    private final InetSocketAddress udp;
    private final List<VoicePlayerInfo> players = new CopyOnWriteArrayList<>();
    private final ClientVoiceSources sources = new ClientVoiceSources();
    private final ClientCapture capture;
    private volatile boolean connected = true;

    public ClientConnectionState(ClientConfig config, InetSocketAddress udp, ClientCapture.Output output) {
        this.config = config;
        this.udp = udp;
        this.capture = new ClientCapture(config.getPacket().getActivations(), output);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public ClientConfig getConfig() {
        return config;
    }

    public InetSocketAddress getUdp() {
        return udp;
    }

    public List<VoicePlayerInfo> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public void addPlayer(VoicePlayerInfo player) {
        removePlayer(player.getPlayerId());
        players.add(player);
    }

    public void removePlayer(UUID playerId) {
        players.removeIf(player -> player.getPlayerId().equals(playerId));
    }

    public ClientVoiceSources getSources() {
        return sources;
    }

    public ClientCapture getCapture() {
        return capture;
    }

    /** The local player's id on this connection: the voice player listed under its name, else the game id. */
    public UUID localPlayerId(String name, UUID gameId) {
        for (VoicePlayerInfo player : players) {
            if (player.getPlayerNick().equals(name)) return player.getPlayerId();
        }
        return gameId;
    }
}
