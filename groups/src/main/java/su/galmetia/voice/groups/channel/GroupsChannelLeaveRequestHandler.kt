/*
 * Resolves the sender to a voice player and returns the result of the channel's leave call for it.
 * A sender with no voice player gets null, so the caller sends no reply.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.LeaveRequest
import su.galmetia.voice.groups.protocol.LeaveResult

class GroupsChannelLeaveRequestHandler(
    private val channel: GroupsChannel,
) : ChannelRequestHandler<LeaveRequest, LeaveResult> {
    override suspend fun invoke(player: McPlayer, request: LeaveRequest): LeaveResult? {
        val voicePlayer = channel.voiceServer.playerManager.getPlayerById(player.uuid)
            .orElse(null) ?: return null

        return channel.leave(voicePlayer)
    }
}
