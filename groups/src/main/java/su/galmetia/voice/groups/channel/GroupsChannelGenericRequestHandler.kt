/*
 * Turns a plain function of voice player and request into a channel request handler by first
 * looking up the voice player for the sending Minecraft player.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.protocol.ChannelRequest

class GroupsChannelGenericRequestHandler<Request : ChannelRequest, Response : Any>(
    private val groupsChannel: GroupsChannel,
    private val handler: (VoicePlayer, Request) -> Response
) : ChannelRequestHandler<Request, Response> {
    override suspend fun invoke(player: McPlayer, request: Request): Response? {
        // An unknown player yields null, and the channel handlers then send no reply at all.
        val voicePlayer = groupsChannel.voiceServer.playerManager.getPlayerById(player.uuid)
            .orElse(null)
            ?: return null

        return handler(voicePlayer, request)
    }
}
