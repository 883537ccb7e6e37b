/*
 * Resolves a voice source's player id and nick. Player sources answer from their player info,
 * direct sources from their sender profile through a shared private helper. Any other source kind,
 * or a direct source whose sender is null, yields null.
 */
package su.galmetia.voice.platform.forge.client.audio;

import java.util.UUID;

import su.galmetia.slib.api.entity.player.McGameProfile;
import su.galmetia.voice.proto.data.audio.source.DirectSourceInfo;
import su.galmetia.voice.proto.data.audio.source.PlayerSourceInfo;
import su.galmetia.voice.proto.data.audio.source.SourceInfo;

/**
 * One source's player identity: taken from a {@link PlayerSourceInfo}'s player info, otherwise from a
 * {@link DirectSourceInfo}'s sender profile.
 */
public final class SourcePlayer {

    private SourcePlayer() {}

    public static UUID id(final SourceInfo info) {
        if (info instanceof PlayerSourceInfo) {
            return ((PlayerSourceInfo) info).getPlayerInfo().getPlayerId();
        }

        final McGameProfile sender = sender(info);
        // Null when the source is neither a player source nor a direct source with a sender.
        return sender == null ? null : sender.getId();
    }

    public static String name(final SourceInfo info) {
        if (info instanceof PlayerSourceInfo) {
            return ((PlayerSourceInfo) info).getPlayerInfo().getPlayerNick();
        }

        final McGameProfile sender = sender(info);
        return sender == null ? null : sender.getName();
    }

    /**
     * Null for every source that is not a DirectSourceInfo, which id and name pass through as
     * their own null result.
     */
    private static McGameProfile sender(final SourceInfo info) {
        return info instanceof DirectSourceInfo ? ((DirectSourceInfo) info).getSender() : null;
    }
}
