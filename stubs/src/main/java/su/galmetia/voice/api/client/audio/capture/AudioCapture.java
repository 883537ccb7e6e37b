/*
 * Stand-in for the voice host's client API (not served here): the microphone capture (nothing is
 * captured).
 */
package su.galmetia.voice.api.client.audio.capture;

public class AudioCapture {
}
