/*
 * Stand-in for the voice host's client API (not served here): the hotkey registry (none here).
 */
package su.galmetia.voice.api.client.config.hotkey;

public class Hotkeys {
}
