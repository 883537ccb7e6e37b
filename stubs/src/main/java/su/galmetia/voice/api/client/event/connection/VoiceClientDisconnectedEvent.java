/*
 * Stand-in for the voice client's events (the host is not served here): the voice connection to
 * the server went down.
 */
package su.galmetia.voice.api.client.event.connection;

public record VoiceClientDisconnectedEvent() {
}
