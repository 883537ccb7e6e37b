package su.galmetia.voice.platform.forge.client.audio;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.galmetia.voice.proto.data.audio.source.SourceInfo;

/**
 * The audio sources of a connection: what each source is, and which are speaking (between their
 * first audio and their end of stream).
 */
public final class ClientVoiceSources {

    private final Map<UUID, SourceInfo> infos = new ConcurrentHashMap<>();
    private final Set<UUID> speaking = ConcurrentHashMap.newKeySet();

    /** Records or replaces a source's info. */
    public void update(SourceInfo info) {
        infos.put(info.getId(), info);
    }

    /** Audio arrived from a source: it speaks until its end of stream. */
    public void audio(UUID sourceId) {
        if (infos.containsKey(sourceId)) speaking.add(sourceId);
    }

    /** A source's stream ended. */
    public void end(UUID sourceId) {
        speaking.remove(sourceId);
    }

    /** The players speaking through a source on the given line. */
    public Set<UUID> speakingOn(UUID lineId) {
        Set<UUID> players = new HashSet<>();
        for (UUID sourceId : speaking) {
            SourceInfo info = infos.get(sourceId);
            if (info == null || !lineId.equals(info.getLineId())) continue;
            UUID player = SourcePlayer.id(info);
            if (player != null) players.add(player);
        }
        return players;
    }
}
