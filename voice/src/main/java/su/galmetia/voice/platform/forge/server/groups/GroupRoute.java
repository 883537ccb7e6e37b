package su.galmetia.voice.platform.forge.server.groups;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * One source of a group's recipient plan: the speaker, the source id, the
 * source state and the recipients (never including the speaker).
 */
public final class GroupRoute {
    private final UUID speaker;
    private final UUID sourceId;
    private final byte sourceState;
    private final Set<UUID> recipients;

    public GroupRoute(UUID speaker, UUID sourceId, byte sourceState, Set<UUID> recipients) {
        this.speaker = speaker;
        this.sourceId = sourceId;
        this.sourceState = sourceState;
        Set<UUID> others = new HashSet<>(recipients);
        others.remove(speaker);
        this.recipients = Collections.unmodifiableSet(others);
    }

    public UUID getSpeaker() {
        return speaker;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    public byte getSourceState() {
        return sourceState;
    }

    public Set<UUID> getRecipients() {
        return recipients;
    }
}
