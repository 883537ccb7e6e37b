/*
 * Handles an unban request the same way. It decodes the request, runs invoke for the sending
 * player, and replies only when there is both a result and a request id.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.UnbanRequest
import su.galmetia.voice.groups.protocol.UnbanResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

suspend fun ChannelRequestHandler<UnbanRequest, UnbanResult>.handleUnbanRequest(server: ChannelServer, message: ChannelServer.ReceivedMessage) {
    val request = channelMsgPack.decodeFromByteArray<UnbanRequest>(message.payload)

    val response = invoke(message.player, request) ?: return
    // When the message has no request id, invoke has already run, but no UnbanResult is sent back.
    val requestId = message.requestId ?: return
    server.send(
        message.player,
        ChannelMessage(
            UnbanResult.serializer().descriptor.serialName,
            requestId,
            channelMsgPack.encodeToByteArray(
                UnbanResult.serializer(),
                response
            )
        )
    )
}
