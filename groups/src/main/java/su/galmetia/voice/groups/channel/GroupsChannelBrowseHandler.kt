package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.BrowseRequest
import su.galmetia.voice.groups.protocol.BrowseResponse
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

/**
 * Decodes a browse request, passes it to the handler and sends the response back
 * when there is one and the message carries a request id.
 */
class GroupsChannelBrowseHandler(
    private val handler: ChannelRequestHandler<BrowseRequest, BrowseResponse>,
    private val server: ChannelServer
) : suspend (ChannelServer.ReceivedMessage) -> Unit {
    /**
     * The handler runs before the request id is checked, so a browse without an id is still
     * handled but gets no reply.
     */
    override suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
        val request = channelMsgPack.decodeFromByteArray<BrowseRequest>(message.payload)
        // A null response means nothing is sent back.
        val response = handler.invoke(message.player, request) ?: return
        val requestId = message.requestId ?: return

        // The reply is tagged with BrowseResponse's serial name and encoded with the same
        // channelMsgPack format used to decode the request.
        server.send(
            message.player,
            ChannelMessage(
                BrowseResponse.serializer().descriptor.serialName,
                requestId,
                channelMsgPack.encodeToByteArray<BrowseResponse>(response)
            )
        )
    }
}
