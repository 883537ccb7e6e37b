/*
 * Turns a raw channel message into a typed update-settings call and answers the sender. The
 * payload is decoded with channelMsgPack, the same format used to encode the reply, so both
 * directions must agree on it. The reply is tagged with the result type's serial name and echoes
 * the incoming request id.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.UpdateSettingsResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

/**
 * Decodes an update-settings request, passes it to the handler and sends the result back
 * when there is one and the message carries a request id.
 */
class GroupsChannelUpdateSettingsHandler(
    private val handler: ChannelRequestHandler<UpdateSettingsRequest, UpdateSettingsResult>,
    private val server: ChannelServer
) : suspend (ChannelServer.ReceivedMessage) -> Unit {
    override suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
        val request = channelMsgPack.decodeFromByteArray<UpdateSettingsRequest>(message.payload)
        // The handler runs even when requestId is null, so its effects still happen; only the
        // reply is skipped.
        val response = handler.invoke(message.player, request) ?: return
        val requestId = message.requestId ?: return

        // The reply goes back to the player who sent the request.
        server.send(
            message.player,
            ChannelMessage(
                UpdateSettingsResult.serializer().descriptor.serialName,
                requestId,
                channelMsgPack.encodeToByteArray<UpdateSettingsResult>(response)
            )
        )
    }
}
