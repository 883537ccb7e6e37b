/*
 * Stand-in for the voice host's server API (the host is not served here): a player known to the
 * voice host, with or without a connected voice client.
 */
package su.galmetia.voice.api.server.player;

import su.galmetia.slib.api.entity.player.McPlayer;

public final class VoicePlayer {
    private final McPlayer instance;
    private volatile boolean voiceChat;

    public VoicePlayer(McPlayer instance) {
        this.instance = instance;
    }

    public McPlayer getInstance() {
        return instance;
    }

    public boolean hasVoiceChat() {
        return voiceChat;
    }

    public void setVoiceChat(boolean voiceChat) {
        this.voiceChat = voiceChat;
    }
}
