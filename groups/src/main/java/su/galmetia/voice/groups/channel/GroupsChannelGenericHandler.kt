/*
 * Decodes a MsgPack channel payload into a request type chosen at the call site and passes it,
 * with the sending player, to a stored handler. When the handler returns a result and the message
 * carries a request id, the result is encoded and sent back to that player, tagged with its serial
 * name.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.ChannelRequest
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.serializer

class GroupsChannelGenericHandler(
    @PublishedApi internal val handler: ChannelRequestHandler<*, *>,
    @PublishedApi internal val server: ChannelServer,
) {
    @Suppress("BlockingMethodInNonBlockingContext", "UNCHECKED_CAST")
    suspend inline operator fun <reified Request : ChannelRequest, reified Response : Any> invoke(
        message: ChannelServer.ReceivedMessage
    ) {
        val request = channelMsgPack.decodeFromByteArray<Request>(message.payload)

        val player = message.player
        val response = (handler as ChannelRequestHandler<Request, Response>).invoke(player, request) ?: return

        // a response is only sent back for messages that carry a request id
        val requestId = message.requestId ?: return

        val responseType = serializer<Response>().descriptor.serialName
        server.send(player, ChannelMessage(
            responseType,
            requestId,
            channelMsgPack.encodeToByteArray<Response>(response)
        ))
    }
}
