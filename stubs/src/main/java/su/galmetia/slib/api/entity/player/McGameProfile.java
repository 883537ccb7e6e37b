// Stand-in for the voice host's game profile (id and name).
package su.galmetia.slib.api.entity.player;

import java.util.UUID;

public class McGameProfile {
    private final UUID id;
    private final String name;

    public McGameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
