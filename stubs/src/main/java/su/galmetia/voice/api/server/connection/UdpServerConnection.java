/*
 * Stand-in for the voice host's server API (the host is not served here): a player's UDP voice
 * connection.
 */
package su.galmetia.voice.api.server.connection;

import su.galmetia.voice.api.server.player.VoicePlayer;

public final class UdpServerConnection {
    private final VoicePlayer player;

    public UdpServerConnection(VoicePlayer player) {
        this.player = player;
    }

    public VoicePlayer getPlayer() {
        return player;
    }
}
