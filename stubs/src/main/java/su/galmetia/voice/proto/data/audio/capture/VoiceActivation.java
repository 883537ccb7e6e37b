// Stand-in for the voice host's activation description (a capture channel granted by the server).
package su.galmetia.voice.proto.data.audio.capture;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class VoiceActivation {
    public static final UUID PROXIMITY_ID = generateId("proximity");

    private final UUID id;
    private final String name;
    private final int weight;
    private final boolean proximity;
    private final boolean transitive;

    public VoiceActivation(String name, int weight, boolean proximity, boolean transitive) {
        this.id = generateId(name);
        this.name = name;
        this.weight = weight;
        this.proximity = proximity;
        this.transitive = transitive;
    }

    public static UUID generateId(String name) {
        return UUID.nameUUIDFromBytes(("activation_" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isProximity() {
        return proximity;
    }

    public boolean isTransitive() {
        return transitive;
    }
}
