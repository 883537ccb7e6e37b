package su.galmetia.voice.platform.forge.client.audio;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;

/**
 * The microphone side of a connection: each captured chunk drives the granted
 * {@link CaptureActivations}; the proximity activation works by voice level, the others by their
 * push-to-talk keys. What they transmit goes to the {@link Output}.
 */
public final class ClientCapture {

    /** The voice level, in dBFS, at which the proximity activation transmits. */
    static final double THRESHOLD_DB = -50.0;

    /** Where transmitted chunks and stream ends go. */
    public interface Output {
        void audio(UUID activationId, long sequence, byte[] pcm);

        void end(UUID activationId, long sequence);
    }

    private final CaptureActivations activations;
    private final Set<UUID> pressed = ConcurrentHashMap.newKeySet();
    private final Output output;
    private short[] chunk = new short[0];

    private final CaptureActivations.Settings settings = new CaptureActivations.Settings() {
        @Override
        public CaptureActivation.Type type(CaptureActivations.Slot slot) {
            return slot.proximity ? CaptureActivation.Type.VOICE : CaptureActivation.Type.PUSH_TO_TALK;
        }

        @Override
        public boolean toggled(CaptureActivations.Slot slot) {
            return true;
        }

        @Override
        public boolean pushToTalkPressed(CaptureActivations.Slot slot) {
            return pressed.contains(slot.id);
        }

        @Override
        public double threshold() {
            return THRESHOLD_DB;
        }
    };

    private final CaptureActivations.Sink sink = new CaptureActivations.Sink() {
        @Override
        public byte[] encode() {
            byte[] pcm = new byte[chunk.length * 2];
            for (int i = 0; i < chunk.length; i++) {
                pcm[2 * i] = (byte) chunk[i];
                pcm[2 * i + 1] = (byte) (chunk[i] >> 8);
            }
            return pcm;
        }

        @Override
        public byte[] encoded() {
            return null; // raw PCM keeps nothing back
        }

        @Override
        public void audio(CaptureActivations.Slot slot, long sequence, byte[] audio) {
            output.audio(slot.id, sequence, audio);
        }

        @Override
        public void end(CaptureActivations.Slot slot, long sequence, boolean last) {
            output.end(slot.id, sequence);
        }
    };

    public ClientCapture(Collection<VoiceActivation> granted, Output output) {
        this.activations = CaptureActivations.create(granted);
        this.output = output;
    }

    /** The push-to-talk key of an activation went down or up. */
    public void setPushToTalk(UUID activationId, boolean down) {
        if (down) pressed.add(activationId);
        else pressed.remove(activationId);
    }

    /** Drives the activations with one captured chunk. */
    public void process(short[] samples, long now) {
        this.chunk = samples;
        activations.process(samples, now, settings, sink);
    }

    /** Ids of the activations transmitting now. */
    public Set<UUID> activeIds() {
        return activations.activeIds();
    }

    /** Ends every open stream, as when the microphone closes. */
    public void stop() {
        activations.flush(sink);
    }
}
