package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.BrowseRequest
import su.galmetia.voice.groups.protocol.BrowseResponse

/**
 * Answers a browse request with the groups visible to the player,
 * or with nothing if the player is not a voice player.
 */
class GroupsChannelBrowseRequestHandler(
    private val channel: GroupsChannel
) : ChannelRequestHandler<BrowseRequest, BrowseResponse> {
    override suspend fun invoke(player: McPlayer, request: BrowseRequest): BrowseResponse? {
        // A player the voice server's player manager does not know gets null instead of a
        // response.
        return channel.voiceServer.playerManager.getPlayerById(player.uuid).orElse(null)
            ?.let { voicePlayer ->
                synchronized(channel.groupManager) {
                    // Holds the groupManager lock while browsing, so the list is not built while
                    // other code synchronized on it is changing groups.
                    BrowseResponse(channel.projection.browse(voicePlayer))
                }
            }
    }
}
