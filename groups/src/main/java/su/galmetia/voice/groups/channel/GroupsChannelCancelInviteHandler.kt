/*
 * Decodes a CancelInviteRequest payload and passes it to the handler. A reply tagged with
 * CancelInviteResult goes out only when the result and the message's request id are both non-null.
 */
package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.CancelInviteRequest
import su.galmetia.voice.groups.protocol.CancelInviteResult
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

internal class GroupsChannelCancelInviteHandler(
    private val handler: ChannelRequestHandler<CancelInviteRequest, CancelInviteResult>,
    private val server: ChannelServer
) {
  /**
   * The class implements no function type, so ChannelServer stores it as `::invoke`.
   */
  public suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
    // A decode failure throws into ChannelServer.receive's catch, before the handler runs.
    val request = channelMsgPack.decodeFromByteArray<CancelInviteRequest>(message.payload)
    // The reply is tagged with CancelInviteResult's serial name so the receiver can pick the
    // decoder.
    handler.invoke(message.player, request)?.let {
        // The handler runs before the request id is checked, so a cancel without an id still takes
        // effect but gets no reply.
        cancelInviteResult ->
      message.requestId?.let { requestId ->
        server.send(message.player, ChannelMessage(
          CancelInviteResult.serializer().descriptor.serialName,
          requestId,
          channelMsgPack.encodeToByteArray(CancelInviteResult.serializer(), cancelInviteResult)
        ))
      }
    }
  }
}
