// Stand-in for the voice host's player-bound audio source.
package su.galmetia.voice.proto.data.audio.source;

import java.util.UUID;

import su.galmetia.voice.proto.data.player.VoicePlayerInfo;

public class PlayerSourceInfo extends SourceInfo {
    private final VoicePlayerInfo playerInfo;

    public PlayerSourceInfo(UUID id, UUID lineId, VoicePlayerInfo playerInfo) {
        super(id, lineId);
        this.playerInfo = playerInfo;
    }

    public VoicePlayerInfo getPlayerInfo() {
        return playerInfo;
    }
}
