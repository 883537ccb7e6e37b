package su.galmetia.voice.platform.forge.server.groups;

import java.util.UUID;

/** A player as the groups layer knows them: id and last known name; equal by id. */
public final class GroupProfile {
    private final UUID id;
    private final String name;

    public GroupProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GroupProfile && ((GroupProfile) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
