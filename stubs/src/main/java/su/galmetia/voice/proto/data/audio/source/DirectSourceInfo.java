// Stand-in for the voice host's direct audio source, carrying its sender's profile.
package su.galmetia.voice.proto.data.audio.source;

import java.util.UUID;

import su.galmetia.slib.api.entity.player.McGameProfile;

public class DirectSourceInfo extends SourceInfo {
    private final McGameProfile sender;

    public DirectSourceInfo(UUID id, UUID lineId, McGameProfile sender) {
        super(id, lineId);
        this.sender = sender;
    }

    public McGameProfile getSender() {
        return sender;
    }
}
