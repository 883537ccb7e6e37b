package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.DeclineInviteRequest
import su.galmetia.voice.groups.protocol.DeclineInviteResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

internal class GroupsChannelDeclineInviteHandler(
    private val handler: ChannelRequestHandler<DeclineInviteRequest, DeclineInviteResult>,
    private val server: ChannelServer
) {
  public suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
    // The payload must decode as a DeclineInviteRequest. A decode failure throws here, and the
    // handler never runs.
    val request = channelMsgPack.decodeFromByteArray<DeclineInviteRequest>(message.payload)
    // A null result, or a message without a requestId, ends here with nothing sent.
    handler.invoke(message.player, request)?.let {
        declineInviteResult ->
      message.requestId?.let { requestId ->
        server.send(message.player, ChannelMessage(
          DeclineInviteResult.serializer().descriptor.serialName,
          requestId,
          channelMsgPack.encodeToByteArray(DeclineInviteResult.serializer(), declineInviteResult)
        ))
      }
    }
  }
}
