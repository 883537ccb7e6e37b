/*
 * Stand-in for the voice host's server API (the host is not served here): the online players.
 */
package su.galmetia.voice.api.server.player;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VoicePlayerManager {
    private final Map<UUID, VoicePlayer> players = new ConcurrentHashMap<>();

    public Optional<VoicePlayer> getPlayerById(UUID playerId) {
        return Optional.ofNullable(players.get(playerId));
    }

    public Optional<VoicePlayer> getPlayerByName(String name) {
        return players.values().stream().filter(player -> player.getInstance().getName().equalsIgnoreCase(name)).findFirst();
    }

    public Collection<VoicePlayer> getPlayers() {
        return List.copyOf(players.values());
    }

    public void add(VoicePlayer player) {
        players.put(player.getInstance().getUuid(), player);
    }

    public void remove(UUID playerId) {
        players.remove(playerId);
    }
}
