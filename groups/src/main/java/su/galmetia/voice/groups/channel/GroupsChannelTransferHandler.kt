package su.galmetia.voice.groups.channel

import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.TransferRequest
import su.galmetia.voice.groups.protocol.TransferResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.serialization.decodeFromByteArray

internal class GroupsChannelTransferHandler(
    private val handler: ChannelRequestHandler<TransferRequest, TransferResult>,
    private val server: ChannelServer
) {
  public suspend operator fun invoke(message: ChannelServer.ReceivedMessage) {
    // A payload that fails to decode throws here, before the handler runs, so nothing is sent
    // back.
    val request = channelMsgPack.decodeFromByteArray<TransferRequest>(message.payload)
    // A null result means no reply.
    handler.invoke(message.player, request)?.let {
        transferResult ->
      message.requestId?.let { requestId ->
        server.send(message.player, ChannelMessage(
          TransferResult.serializer().descriptor.serialName,
          requestId,
          channelMsgPack.encodeToByteArray(TransferResult.serializer(), transferResult)
        ))
      }
    }
  }
}
