package su.galmetia.voice.platform.forge.client.audio;

/**
 * The state machine of one capture activation: whether it transmits the current chunk, by push to
 * talk, by voice level, or by following its parent.
 */
final class CaptureActivation {

    /** How an activation decides to transmit. */
    enum Type {
        /** While the captured level reaches the threshold, and shortly after. */
        VOICE,
        /** While its key is held. */
        PUSH_TO_TALK,
        /** While the parent activation transmits. */
        INHERIT
    }

    /** What one chunk did to the activation. */
    enum Result {
        NOT_ACTIVATED,
        /** The chunk is transmitted. */
        ACTIVATED,
        /** The activation stopped: its stream ends. */
        END
    }

    /** How long voice activation holds after the last chunk at the threshold. */
    static final long VOICE_HOLD_MS = 500L;

    private boolean active;
    private long voiceUntil = Long.MIN_VALUE;

    /** An activation whose toggle is switched off does not transmit, whatever its type. */
    static boolean isDisabled(Type type, boolean toggled) {
        return type == null || !toggled;
    }

    boolean isActive() {
        return active;
    }

    void reset() {
        active = false;
        voiceUntil = Long.MIN_VALUE;
    }

    /**
     * @param parent the parent activation's result for this chunk, or null for the parent itself
     * @param threshold the voice level, in dBFS, at which {@link Type#VOICE} transmits
     */
    Result process(short[] rawAudio, Result parent, Type type, boolean toggled, boolean pushToTalkPressed,
                   double threshold, long now) {
        if (isDisabled(type, toggled)) {
            boolean was = active;
            reset();
            return was ? Result.END : Result.NOT_ACTIVATED;
        }

        boolean on;
        if (type == Type.PUSH_TO_TALK) on = pushToTalkPressed;
        else if (type == Type.INHERIT && parent != null) on = parent == Result.ACTIVATED;
        else on = voice(rawAudio, threshold, now);

        if (on) {
            active = true;
            return Result.ACTIVATED;
        }
        if (active) {
            active = false;
            return Result.END;
        }
        return Result.NOT_ACTIVATED;
    }

    private boolean voice(short[] rawAudio, double threshold, long now) {
        if (level(rawAudio) >= threshold) voiceUntil = now + VOICE_HOLD_MS;
        return now < voiceUntil;
    }

    /** The chunk's RMS level in dBFS; silence is -127. */
    static double level(short[] samples) {
        if (samples == null || samples.length == 0) return -127.0;
        double sum = 0;
        for (short sample : samples) sum += (double) sample * sample;
        double rms = Math.sqrt(sum / samples.length) / 32768.0;
        return rms == 0 ? -127.0 : Math.max(-127.0, 20.0 * Math.log10(rms));
    }
}
