/*
 * Decodes a ban request from a player's channel message, passes it with that player to invoke, and
 * sends any result back to the same player under the request's id, using channelMsgPack both ways.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.BanRequest
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

/**
 * Same flow as the kick request.
 */
suspend fun ChannelRequestHandler<BanRequest, BanResult>.handleBanRequest(server: ChannelServer, message: ChannelServer.ReceivedMessage) {
    val request = channelMsgPack.decodeFromByteArray<BanRequest>(message.payload)

    val response = invoke(message.player, request) ?: return
    // Checked after invoke, so invoke still runs when the message has no request id; only the
    // reply is skipped.
    val requestId = message.requestId ?: return
    server.send(
        message.player,
        ChannelMessage(
            BanResult.serializer().descriptor.serialName,
            requestId,
            channelMsgPack.encodeToByteArray(
                BanResult.serializer(),
                response
            )
        )
    )
}
