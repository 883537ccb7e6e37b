package su.galmetia.voice.platform.forge.client.audio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import su.galmetia.voice.platform.forge.client.connection.ClientConfig;
import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

/**
 * The capture-side set of {@link CaptureActivation activations}: the proximity parent plus every other
 * activation returned by {@link ClientConfig#otherActivations}.
 *
 * <p>Each slot carries its own {@link CaptureActivation machine} and its own per-stream sequence.</p>
 */
@NestMembers({CaptureActivations.Sink.class, CaptureActivations.Settings.class, CaptureActivations.Slot.class})
final class CaptureActivations {

    /** One activation on the capture side, with its own machine and sequence. */
    @NestHost(CaptureActivations.class)
    static final class Slot {

        final UUID id;
        final String name;
        final int weight;
        final boolean proximity;
        final boolean transitive;

        final CaptureActivation activation = new CaptureActivation();

        private long sequence;
        private boolean streaming;

        Slot(final UUID id, final String name, final int weight, final boolean proximity, final boolean transitive) {
            this.id = id;
            this.name = name;
            this.weight = weight;
            this.proximity = proximity;
            this.transitive = transitive;
        }

        static Slot of(final VoiceActivation activation) {
            return new Slot(
                    activation.getId(), activation.getName(), activation.getWeight(),
                    activation.isProximity(), activation.isTransitive()
            );
        }

        /** Used when no proximity activation was granted. */
        static Slot proximityFallback() {
            return new Slot(VoiceActivation.PROXIMITY_ID, "proximity", 0, true, true);
        }

        boolean isActive() {
            return activation.isActive();
        }

        boolean isStreaming() {
            return streaming;
        }

        long sequence() {
            return sequence;
        }

        private long nextSequence() {
            return ++sequence;
        }
    }

    /** Per-slot capture settings. */
    @NestHost(CaptureActivations.class)
    interface Settings {

        CaptureActivation.Type type(Slot slot);

        boolean toggled(Slot slot);

        boolean pushToTalkPressed(Slot slot);

        double threshold();
    }

    /** Where a slot's encoded audio and its stream lifecycle are delivered. */
    @NestHost(CaptureActivations.class)
    interface Sink {

        /** Encodes the chunk captured this tick. */
        byte[] encode();

        /** Returns the remaining encoded data, for the chunk sent before end-of-stream. */
        byte[] encoded();

        void audio(Slot slot, long sequence, byte[] audio);

        void end(Slot slot, long sequence, boolean last);
    }

    final Slot parent;

    /** Iteration order is priority order: earlier slots hold later ones back. */
    final List<Slot> others;

    CaptureActivations(final Slot parent, final List<Slot> others) {
        this.parent = parent;
        this.others = Collections.unmodifiableList(new ArrayList<>(others));
    }

    /**
     * @param activations the granted activations; the proximity one is the parent.
     */
    static CaptureActivations create(final Collection<VoiceActivation> activations) {
        VoiceActivation proximity = null;
        for (VoiceActivation activation : activations) {
            if (activation.getId().equals(VoiceActivation.PROXIMITY_ID)) {
                proximity = activation;
            }
        }

        final List<Slot> others = new ArrayList<>();
        for (VoiceActivation activation : ClientConfig.otherActivations(activations)) {
            others.add(Slot.of(activation));
        }

        return new CaptureActivations(
                proximity == null ? Slot.proximityFallback() : Slot.of(proximity), others
        );
    }

    List<Slot> all() {
        final List<Slot> all = new ArrayList<>(others.size() + 1);
        all.add(parent);
        all.addAll(others);
        return all;
    }

    /**
     * Ids of the slots whose activation is currently active.
     */
    Set<UUID> activeIds() {
        Set<UUID> active = null;
        for (Slot slot : all()) {
            if (!slot.isActive()) continue;
            if (active == null) active = new HashSet<>();
            active.add(slot.id);
        }

        return active == null ? Collections.emptySet() : active;
    }

    boolean anyStreaming() {
        if (parent.streaming) return true;
        for (Slot slot : others) {
            if (slot.streaming) return true;
        }

        return false;
    }

    /**
     * Drives every slot from the same chunk, in priority order, and returns the parent's
     * {@link CaptureActivation.Result}.
     *
     * <p>Once a non-transitive slot activates, later slots of the same kind (proximity or not) are reset
     * and their streams ended.</p>
     */
    CaptureActivation.Result process(
            final short[] rawAudio,
            final long now,
            final Settings settings,
            final Sink sink
    ) {
        // The parent is always processed; its result feeds the other slots.
        final CaptureActivation.Result parentResult = parent.activation.process(
                rawAudio, null,
                settings.type(parent), settings.toggled(parent), settings.pushToTalkPressed(parent),
                settings.threshold(), now
        );

        boolean proximityReached = false;
        boolean nonProximityReached = false;

        for (Slot slot : others) {
            final CaptureActivation.Type type = settings.type(slot);
            final boolean toggled = settings.toggled(slot);

            // A disabled slot is skipped unless it is still active and must finish.
            final boolean disabled = CaptureActivation.isDisabled(type, toggled);
            if (disabled && !slot.isActive()) continue;

            // A heavier slot of the same kind already activated: this one is reset and its stream ended.
            final boolean taken = slot.proximity ? proximityReached : nonProximityReached;
            if (taken) {
                slot.activation.reset();
                if (slot.streaming) end(slot, sink);
                continue;
            }

            final CaptureActivation.Result result = slot.activation.process(
                    rawAudio, parentResult, type, toggled, settings.pushToTalkPressed(slot),
                    settings.threshold(), now
            );

            send(slot, result, sink);

            // Transitive slots never hold lighter ones back.
            if (result == CaptureActivation.Result.ACTIVATED && !slot.transitive) {
                if (slot.proximity) proximityReached = true;
                else nonProximityReached = true;
            }
        }

        if (!proximityReached) send(parent, parentResult, sink);
        // A proximity slot took over: end the parent's open stream.
        else if (parent.streaming) end(parent, sink);

        return parentResult;
    }

    /**
     * Resets and ends every slot that is active or streaming.
     */
    void flush(final Sink sink) {
        for (Slot slot : all()) {
            if (!slot.isActive() && !slot.streaming) continue;

            slot.activation.reset();
            slot.streaming = false;
            sink.end(slot, slot.nextSequence(), !anyStreaming());
        }
    }

    private void send(final Slot slot, final CaptureActivation.Result result, final Sink sink) {
        if (result == CaptureActivation.Result.ACTIVATED) {
            final byte[] encoded = sink.encode();
            if (encoded != null) {
                sink.audio(slot, slot.nextSequence(), encoded);
            }

            slot.streaming = true;
        } else if (result == CaptureActivation.Result.END) {
            end(slot, sink);
        }
    }

    private void end(final Slot slot, final Sink sink) {
        slot.streaming = false;

        final byte[] encoded = sink.encoded();
        if (encoded != null) {
            sink.audio(slot, slot.nextSequence(), encoded);
        }
        sink.end(slot, slot.nextSequence(), !anyStreaming());
    }
}
