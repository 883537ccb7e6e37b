package su.galmetia.voice.groups.protocol

import su.galmetia.voice.groups.libs.msgpack.MsgPack
import su.galmetia.voice.groups.libs.msgpack.MsgPackConfiguration
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

/**
 * MessagePack codec shared by both ends of the groups channel. Unknown keys
 * are ignored when decoding.
 */
val channelMsgPack: MsgPack = MsgPack(
  MsgPackConfiguration(
    ignoreUnknownKeys = true,
  ),
)

/**
 * Packet type of [T]: the serial name of its serializer.
 */
inline fun <reified T> packetType(): String = serializer<T>().descriptor.serialName

/**
 * One message on the groups channel: [type] is the serial name of the [payload]'s type, and
 * [requestId] ties a response to its request (null for pushes).
 */
@Serializable
class ChannelMessage(
  val type: String,
  val requestId: String? = null,
  val payload: ByteArray,
)
