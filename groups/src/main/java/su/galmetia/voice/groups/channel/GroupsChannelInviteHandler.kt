package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.InviteRequest
import su.galmetia.voice.groups.protocol.InviteResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

internal class GroupsChannelInviteHandler(
    private val handler: ChannelRequestHandler<InviteRequest, InviteResult>,
    private val server: ChannelServer
) {
  public suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
    val request = channelMsgPack.decodeFromByteArray<InviteRequest>(message.payload)
    // A reply goes out only when the handler result and the message's requestId are both non-null.
    // It echoes that requestId so the sender can match it.
    handler.invoke(message.player, request)?.let {
        inviteResult ->
      message.requestId?.let { requestId ->
        server.send(message.player, ChannelMessage(
          InviteResult.serializer().descriptor.serialName,
          requestId,
          channelMsgPack.encodeToByteArray(InviteResult.serializer(), inviteResult)
        ))
      }
    }
  }
}
