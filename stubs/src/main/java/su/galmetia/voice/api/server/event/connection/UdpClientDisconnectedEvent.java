/*
 * Stand-in for the voice host's server API (the host is not served here): fired when a player's
 * voice (UDP) client disconnected.
 */
package su.galmetia.voice.api.server.event.connection;

import su.galmetia.voice.api.server.connection.UdpServerConnection;

public final class UdpClientDisconnectedEvent {
    private final UdpServerConnection connection;

    public UdpClientDisconnectedEvent(UdpServerConnection connection) {
        this.connection = connection;
    }

    public UdpServerConnection getConnection() {
        return connection;
    }
}
