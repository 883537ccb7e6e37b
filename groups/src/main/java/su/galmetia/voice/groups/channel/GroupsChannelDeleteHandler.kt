package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.DeleteRequest
import su.galmetia.voice.groups.protocol.DeleteResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

/**
 * Decodes a delete request, passes it to the handler and sends the result back
 * when there is one and the message carries a request id.
 */
class GroupsChannelDeleteHandler(
    private val handler: ChannelRequestHandler<DeleteRequest, DeleteResult>,
    private val server: ChannelServer
) : suspend (ChannelServer.ReceivedMessage) -> Unit {
    /**
     * The handler runs before the request id is checked, so a delete without an id still takes
     * effect but gets no reply.
     */
    override suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
        val request = channelMsgPack.decodeFromByteArray<DeleteRequest>(message.payload)
        // A null result means nothing is sent back.
        val response = handler.invoke(message.player, request) ?: return
        val requestId = message.requestId ?: return

        // The reply is tagged with DeleteResult's serial name and encoded with the same
        // channelMsgPack format used to decode the request.
        server.send(
            message.player,
            ChannelMessage(
                DeleteResult.serializer().descriptor.serialName,
                requestId,
                channelMsgPack.encodeToByteArray<DeleteResult>(response)
            )
        )
    }
}
