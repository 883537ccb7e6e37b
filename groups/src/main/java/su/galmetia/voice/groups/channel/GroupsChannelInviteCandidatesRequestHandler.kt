package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.InviteCandidatesRequest
import su.galmetia.voice.groups.protocol.InviteCandidatesResult

/**
 * Answers an invite-candidates request for the player,
 * or with nothing if the player is not a voice player.
 */
class GroupsChannelInviteCandidatesRequestHandler(
    private val channel: GroupsChannel
) : ChannelRequestHandler<InviteCandidatesRequest, InviteCandidatesResult> {
    override suspend fun invoke(player: McPlayer, request: InviteCandidatesRequest): InviteCandidatesResult? {
        // A player the voice server's player manager does not know gets null; otherwise the voice
        // player is passed with inviteSearch and the request unchanged.
        return channel.voiceServer.playerManager.getPlayerById(player.uuid).orElse(null)
            ?.let { voicePlayer ->
                channel.inviteCandidates(channel.inviteSearch!!, voicePlayer, request)
            }
    }
}
