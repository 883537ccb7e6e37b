/*
 * Stand-in for the voice client's events (the host is not served here): the voice connection to a
 * server came up.
 */
package su.galmetia.voice.api.client.event.connection;

import su.galmetia.voice.api.client.connection.ServerConnection;

public record VoiceClientConnectedEvent(ServerConnection connection) {
}
