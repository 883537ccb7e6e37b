/*
 * Stand-in for the voice host's client API (not served here): the audio devices (none).
 */
package su.galmetia.voice.api.client.audio.device;

public class DeviceManager {
}
