/*
 * Turns a player's kick request into a reply. The payload is decoded, handed to invoke along with
 * the sender, and any result is encoded and sent back to that sender.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.KickRequest
import su.galmetia.voice.groups.protocol.KickResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

suspend fun ChannelRequestHandler<KickRequest, KickResult>.handleKickRequest(server: ChannelServer, message: ChannelServer.ReceivedMessage) {
    // A payload that does not decode as a KickRequest throws here, before invoke is called.
    val request = channelMsgPack.decodeFromByteArray<KickRequest>(message.payload)

    // A null result means no reply is sent.
    val response = invoke(message.player, request) ?: return
    val requestId = message.requestId ?: return
    server.send(
        message.player,
        ChannelMessage(
            KickResult.serializer().descriptor.serialName,
            requestId,
            channelMsgPack.encodeToByteArray(
                KickResult.serializer(),
                response
            )
        )
    )
}
