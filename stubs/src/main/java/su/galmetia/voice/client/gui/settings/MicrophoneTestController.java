/*
 * Stand-in for the voice client's microphone test (not served here): does nothing.
 */
package su.galmetia.voice.client.gui.settings;

public class MicrophoneTestController {
}
