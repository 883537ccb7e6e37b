/*
 * Stand-in for the voice host's client API (not served here): a voice player as the client knows it.
 */
package su.galmetia.voice.api.client.connection;

import java.util.List;
import java.util.UUID;

import su.galmetia.slib.api.entity.player.McGameProfile;

public record VoicePlayerInfo(UUID id, String name) {
    public McGameProfile toGameProfile() {
        return new McGameProfile(id, name, List.of());
    }
}
