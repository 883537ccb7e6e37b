/*
 * Tests the client capture rules. ClientCapture turns PCM frames into per-activation audio and end
 * calls on an Output, and CaptureActivations decides which slots transmit from the settings each
 * frame. ClientVoiceSources tracks which players are speaking on a line. Every frame is 960
 * samples, and each audio call is recorded as a string of activation name, sequence and byte
 * count. Sequences count up per stream and the end call takes the next number.
 */
package su.galmetia.voice.platform.forge.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import su.galmetia.slib.api.entity.player.McGameProfile;
import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;
import su.galmetia.voice.proto.data.audio.source.DirectSourceInfo;
import su.galmetia.voice.proto.data.audio.source.PlayerSourceInfo;
import su.galmetia.voice.proto.data.player.VoicePlayerInfo;

class CaptureTest {
    /**
     * 960 16-bit samples give the 1920-byte PCM payloads seen in the expected output.
     */
    private static final short[] SILENT = new short[960];
    private static final short[] LOUD = new short[960];

    static {
        // A constant level of 8000 is loud enough to open voice activation, while SILENT stays all
        // zero.
        Arrays.fill(LOUD, (short) 8000);
    }

    private final VoiceActivation proximity = new VoiceActivation("proximity", 1, true, true);
    private final VoiceActivation groups = new VoiceActivation("groups", 10, false, false);
    private final List<String> sent = new ArrayList<>();

    /**
     * Records each call so the tests can compare the exact order of streams, sequences and payload
     * sizes.
     */
    private final ClientCapture.Output output = new ClientCapture.Output() {
        public void audio(UUID activationId, long sequence, byte[] pcm) {
            sent.add(name(activationId) + " audio " + sequence + " " + pcm.length);
        }

        public void end(UUID activationId, long sequence) {
            sent.add(name(activationId) + " end " + sequence);
        }
    };

    private String name(UUID id) {
        return id.equals(groups.getId()) ? "groups" : id.equals(proximity.getId()) ? "proximity" : id.toString();
    }

    /** The groups key transmits on the groups activation; proximity follows the voice level with its hold. */
    @Test
    void activationsTransmitAndEnd() {
        ClientCapture capture = new ClientCapture(Arrays.asList(proximity, groups), output);
        capture.process(SILENT, 0);
        assertTrue(capture.activeIds().isEmpty());

        // Holding the groups key opens only the groups activation. Its first frame is audio 1, and
        // releasing it ends the stream with sequence 2.
        capture.setPushToTalk(groups.getId(), true);
        capture.process(SILENT, 20);
        assertEquals(Collections.singleton(groups.getId()), capture.activeIds());
        capture.setPushToTalk(groups.getId(), false);
        capture.process(SILENT, 40);
        assertTrue(capture.activeIds().isEmpty());
        assertEquals(Arrays.asList("groups audio 1 1920", "groups end 2"), sent);

        sent.clear();
        // One loud frame at 60 opens proximity as audio 1. At 400, 340 ms later, the hold keeps it
        // active for audio 2. By 600 the hold has run out and the stream ends with sequence 3.
        capture.process(LOUD, 60);
        capture.process(SILENT, 400);
        assertEquals(Collections.singleton(VoiceActivation.PROXIMITY_ID), capture.activeIds());
        capture.process(SILENT, 600);
        assertEquals(Arrays.asList("proximity audio 1 1920", "proximity audio 2 1920", "proximity end 3"), sent);
    }

    /** A heavier non-transitive slot holds lighter slots of its kind back and ends their streams; a proximity slot ends the parent's. */
    @Test
    void heavierSlotsHoldLighterOnesBack() {
        VoiceActivation light = new VoiceActivation("light", 5, false, false);
        VoiceActivation near = new VoiceActivation("near", 3, true, false);
        CaptureActivations activations = CaptureActivations.create(Arrays.asList(proximity, light, groups, near));
        Set<UUID> pressed = new HashSet<>(Arrays.asList(light.getId(), near.getId()));
        // Only the proximity slot is voice-activated and every other slot is push-to-talk. The
        // toggled flag is always true and the threshold is -50.
        CaptureActivations.Settings settings = new CaptureActivations.Settings() {
            public CaptureActivation.Type type(CaptureActivations.Slot slot) {
                return slot.id.equals(VoiceActivation.PROXIMITY_ID) ? CaptureActivation.Type.VOICE : CaptureActivation.Type.PUSH_TO_TALK;
            }
            public boolean toggled(CaptureActivations.Slot slot) { return true; }
            public boolean pushToTalkPressed(CaptureActivations.Slot slot) { return pressed.contains(slot.id); }
            public double threshold() { return -50; }
        };
        // encode returns a single byte, so every audio call here records a length of 1.
        CaptureActivations.Sink sink = new CaptureActivations.Sink() {
            public byte[] encode() { return new byte[1]; }
            public byte[] encoded() { return null; }
            public void audio(CaptureActivations.Slot slot, long sequence, byte[] audio) { output.audio(slot.id, sequence, audio); }
            public void end(CaptureActivations.Slot slot, long sequence, boolean last) { output.end(slot.id, sequence); }
        };

        // With light and near pressed and a loud frame, proximity, light and near are active.
        activations.process(LOUD, 0, settings, sink);
        assertEquals(new HashSet<>(Arrays.asList(VoiceActivation.PROXIMITY_ID, light.getId(), near.getId())), activations.activeIds());
        pressed.add(groups.getId());
        // Pressing groups, which outweighs light, drops light and ends its stream as end 2. near
        // stays active and sends its audio 2.
        activations.process(LOUD, 20, settings, sink);
        assertEquals(new HashSet<>(Arrays.asList(VoiceActivation.PROXIMITY_ID, groups.getId(), near.getId())), activations.activeIds());
        // the near slot took proximity over from the start: the parent's stream never opened
        assertEquals(Arrays.asList(
                light.getId() + " audio 1 1", near.getId() + " audio 1 1",
                "groups audio 1 1", light.getId() + " end 2", near.getId() + " audio 2 1"), sent);
    }

    /** The speaking players of a line come from player sources and direct sources' senders. */
    @Test
    void sourcesNameTheirPlayers() {
        // The source with id other sits on a different line, so it never counts as speaking on
        // LINE.
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        ClientVoiceSources sources = new ClientVoiceSources();
        PlayerSourceInfo aliceSource = new PlayerSourceInfo(a, LINE, new VoicePlayerInfo(alice, "Alice"));
        DirectSourceInfo bobSource = new DirectSourceInfo(b, LINE, new McGameProfile(bob, "Bob"));
        sources.update(aliceSource);
        sources.update(bobSource);
        sources.update(new PlayerSourceInfo(other, UUID.randomUUID(), new VoicePlayerInfo(UUID.randomUUID(), "Far")));
        sources.audio(a);
        sources.audio(b);
        sources.audio(other);
        // A player source names its VoicePlayerInfo and a direct source names its profile, giving
        // Alice and Bob.
        assertEquals(new HashSet<>(Arrays.asList(alice, bob)), sources.speakingOn(LINE));
        // Ending a source's audio removes its player from the speakers of the line.
        sources.end(a);
        assertEquals(Collections.singleton(bob), sources.speakingOn(LINE));
        assertEquals("Bob", SourcePlayer.name(bobSource));
        assertEquals("Alice", SourcePlayer.name(aliceSource));
    }

    /**
     * Static, so it is set before any test method reads it.
     */
    private static final UUID LINE = UUID.randomUUID();
}
