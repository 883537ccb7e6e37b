package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer

/**
 * Answers one request type; a null response sends nothing back.
 */
fun interface ChannelRequestHandler<Request, Response> {
    suspend fun invoke(player: McPlayer, request: Request): Response?
}
