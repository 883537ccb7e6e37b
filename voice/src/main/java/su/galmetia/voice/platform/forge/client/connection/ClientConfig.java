package su.galmetia.voice.platform.forge.client.connection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;
import su.galmetia.voice.proto.packets.tcp.clientbound.ConfigPacket;

/**
 * The voice server's config for this connection, as received.
 */
public final class ClientConfig {

    private final ConfigPacket packet;

    public ClientConfig(ConfigPacket packet) {
        this.packet = packet;
    }

    public ConfigPacket getPacket() {
        return packet;
    }

    /**
     * Every granted activation except the proximity one, heaviest first: the capture's priority order.
     */
    public static List<VoiceActivation> otherActivations(Collection<VoiceActivation> activations) {
        List<VoiceActivation> others = new ArrayList<>();
        for (VoiceActivation activation : activations) {
            if (!activation.getId().equals(VoiceActivation.PROXIMITY_ID)) others.add(activation);
        }
        others.sort(Comparator.comparingInt(VoiceActivation::getWeight).reversed());
        return others;
    }
}
