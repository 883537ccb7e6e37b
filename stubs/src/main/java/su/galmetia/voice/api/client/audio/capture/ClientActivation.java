/*
 * Stand-in for the voice host's client API (not served here): a voice activation (when the
 * microphone sends to a source line).
 */
package su.galmetia.voice.api.client.audio.capture;

import su.galmetia.voice.api.client.config.hotkey.Hotkey;

public interface ClientActivation {
    String getName();

    String getTranslation();

    Type getType();

    Hotkey getPttKey();

    enum Type {
        PUSH_TO_TALK,
        VOICE,
        INHERIT
    }
}
