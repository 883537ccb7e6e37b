// Stand-in for the voice host's audio source description: its id and the line it plays on.
package su.galmetia.voice.proto.data.audio.source;

import java.util.UUID;

public abstract class SourceInfo {
    private final UUID id;
    private final UUID lineId;

    protected SourceInfo(UUID id, UUID lineId) {
        this.id = id;
        this.lineId = lineId;
    }

    public UUID getId() {
        return id;
    }

    public UUID getLineId() {
        return lineId;
    }
}
