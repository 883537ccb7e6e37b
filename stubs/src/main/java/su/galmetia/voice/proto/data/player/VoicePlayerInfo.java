// Stand-in for the voice host's connected voice player (id and nick).
package su.galmetia.voice.proto.data.player;

import java.util.UUID;

public class VoicePlayerInfo {
    private final UUID playerId;
    private final String playerNick;

    public VoicePlayerInfo(UUID playerId, String playerNick) {
        this.playerId = playerId;
        this.playerNick = playerNick;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerNick() {
        return playerNick;
    }
}
