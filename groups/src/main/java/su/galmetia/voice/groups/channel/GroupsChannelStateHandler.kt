/*
 * Answers a player's state request by decoding it, getting a GroupsState from invoke, and sending
 * that state back to the same player.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.StateRequest
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

suspend fun ChannelRequestHandler<StateRequest, GroupsState>.handleStateRequest(server: ChannelServer, message: ChannelServer.ReceivedMessage) {
    val request = channelMsgPack.decodeFromByteArray<StateRequest>(message.payload)

    val response = invoke(message.player, request) ?: return
    val requestId = message.requestId ?: return
    // The reply is labelled with the result type's serial name and carries the incoming requestId,
    // so the sender can match it to its request.
    server.send(
        message.player,
        ChannelMessage(
            GroupsState.serializer().descriptor.serialName,
            requestId,
            channelMsgPack.encodeToByteArray(
                GroupsState.serializer(),
                response
            )
        )
    )
}
