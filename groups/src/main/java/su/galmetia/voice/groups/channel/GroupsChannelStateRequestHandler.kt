/*
 * Answers state requests by resolving the sender's voice player and building that player's groups
 * state from the channel projection. Unknown players get null.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.StateRequest

class GroupsChannelStateRequestHandler(
    private val channel: GroupsChannel,
) : ChannelRequestHandler<StateRequest, GroupsState> {
    override suspend fun invoke(player: McPlayer, request: StateRequest): GroupsState? {
        val voicePlayer = channel.voiceServer.playerManager.getPlayerById(player.uuid)
            .orElse(null) ?: return null

        // Holds the groupManager monitor while building the state, so it cannot interleave with
        // other code synchronized on that object.
        synchronized(channel.groupManager) {
            return channel.projection.state(voicePlayer)
        }
    }
}
