/*
 * Stand-in for the voice host's client API (not served here): the connection to a voice server
 * and the voice players it knows.
 */
package su.galmetia.voice.api.client.connection;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerConnection {
    private final List<VoicePlayerInfo> players = new CopyOnWriteArrayList<>();

    public Collection<VoicePlayerInfo> getPlayers() {
        return players;
    }
}
