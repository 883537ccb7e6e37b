/*
 * Handles leave messages in the same sequence as joins: decode the LeaveRequest, call the handler,
 * then reply with the encoded LeaveResult. A reply is only sent when the handler returns a result
 * and the message carries a request id.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.LeaveRequest
import su.galmetia.voice.groups.protocol.LeaveResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.serializer

class GroupsChannelLeaveHandler(
    private val handler: ChannelRequestHandler<LeaveRequest, LeaveResult>,
    private val server: ChannelServer,
) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
        val request = channelMsgPack.decodeFromByteArray<LeaveRequest>(message.payload)

        val player = message.player
        // If the handler returns null, nothing is sent back.
        val response = handler.invoke(player, request) ?: return

        val requestId = message.requestId ?: return

        // The LeaveResult serial name becomes the reply's type field.
        val responseType = serializer<LeaveResult>().descriptor.serialName
        server.send(player, ChannelMessage(
            responseType,
            requestId,
            channelMsgPack.encodeToByteArray<LeaveResult>(response)
        ))
    }
}
