/*
 * Handles join messages by decoding the payload as a JoinRequest and running the join handler. The
 * JoinResult is then encoded and sent back under its serial name, reusing the incoming request id
 * so the client can match the reply.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.JoinRequest
import su.galmetia.voice.groups.protocol.JoinResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.serializer

class GroupsChannelJoinHandler(
    private val handler: ChannelRequestHandler<JoinRequest, JoinResult>,
    private val server: ChannelServer,
) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
        val request = channelMsgPack.decodeFromByteArray<JoinRequest>(message.payload)

        val player = message.player
        // A null result, for example an unknown player, ends processing without a reply.
        val response = handler.invoke(player, request) ?: return

        val requestId = message.requestId ?: return

        // The serial name acts as the message type tag the receiver uses to pick a decoder.
        val responseType = serializer<JoinResult>().descriptor.serialName
        server.send(player, ChannelMessage(
            responseType,
            requestId,
            channelMsgPack.encodeToByteArray<JoinResult>(response)
        ))
    }
}
