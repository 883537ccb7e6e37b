/*
 * Stand-in for the voice client's config (not served here): per-player volumes and mutes, the
 * activation threshold and the activation configs.
 */
package su.galmetia.voice.client.config;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.galmetia.config.entry.BooleanConfigEntry;
import su.galmetia.config.entry.DoubleConfigEntry;
import su.galmetia.config.entry.EnumConfigEntry;
import su.galmetia.voice.api.client.audio.capture.ClientActivation;

public class VoiceClientConfig {
    private final Voice voice = new Voice();
    private final Activations activations = new Activations();

    public Voice getVoice() { return voice; }
    public Activations getActivations() { return activations; }

    public static class Voice {
        private final SourceLineVolumes volumes = new SourceLineVolumes();
        private final DoubleConfigEntry activationThreshold = new DoubleConfigEntry(-50.0);

        public SourceLineVolumes getVolumes() { return volumes; }
        public DoubleConfigEntry getActivationThreshold() { return activationThreshold; }

        public static class SourceLineVolumes {
            private final Map<UUID, DoubleConfigEntry> volumes = new ConcurrentHashMap<>();
            private final Map<UUID, BooleanConfigEntry> mutes = new ConcurrentHashMap<>();

            public DoubleConfigEntry getPlayerVolume(UUID player) {
                return volumes.computeIfAbsent(player, id -> new DoubleConfigEntry(1.0));
            }

            public BooleanConfigEntry getPlayerMute(UUID player) {
                return mutes.computeIfAbsent(player, id -> new BooleanConfigEntry(false));
            }
        }
    }

    public static class Activations {
        private final Map<String, ActivationConfig> activations = new ConcurrentHashMap<>();

        public ActivationConfig register(String name, ClientActivation.Type type) {
            return activations.computeIfAbsent(name, key -> new ActivationConfig(new EnumConfigEntry<>(type)));
        }

        public Optional<ActivationConfig> getActivation(String name) {
            return Optional.ofNullable(activations.get(name));
        }
    }

    public record ActivationConfig(EnumConfigEntry<ClientActivation.Type> configType) {
        public EnumConfigEntry<ClientActivation.Type> getConfigType() {
            return configType;
        }
    }
}
