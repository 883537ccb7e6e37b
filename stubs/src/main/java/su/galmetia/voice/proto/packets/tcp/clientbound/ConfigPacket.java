// Stand-in for the voice host's server config packet: the activations granted to this client.
package su.galmetia.voice.proto.packets.tcp.clientbound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;

public class ConfigPacket {
    private final List<VoiceActivation> activations;

    public ConfigPacket(Collection<VoiceActivation> activations) {
        this.activations = new ArrayList<>(activations);
    }

    public List<VoiceActivation> getActivations() {
        return activations;
    }
}
