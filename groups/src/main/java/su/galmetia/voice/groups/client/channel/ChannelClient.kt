package su.galmetia.voice.groups.client.channel

import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.Channel
import su.galmetia.voice.api.client.PlasmoVoiceClient
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.channelMsgPack

/** How long a request waits for its response. */
val DEFAULT_TIMEOUT: Duration = 5.seconds

/**
 * The client end of the groups channel, carried by the voice client's addon channel [key]. A
 * message with a request id answers the request waiting in [pending]; any other message goes to
 * the handler registered in [messageHandlers] for its type.
 */
class ChannelClient(
    private val voiceClient: PlasmoVoiceClient,
    private val key: String,
) {
    val pending: MutableMap<String, Channel<ByteArray>> = ConcurrentHashMap()
    val messageHandlers: MutableMap<String, (ByteArray) -> Unit> = ConcurrentHashMap()

    init {
        voiceClient.addonChannel.register(key, ::receive)
    }

    fun send(message: ChannelMessage) {
        voiceClient.addonChannel.send(key, channelMsgPack.encodeToByteArray(ChannelMessage.serializer(), message))
    }

    /** Drops the requests still waiting; each ends as if the connection closed. */
    fun reset() {
        pending.values.forEach { it.close() }
        pending.clear()
    }

    /** Unplugs from the addon channel. */
    fun shutdown() {
        reset()
        voiceClient.addonChannel.unregister(key)
    }

    private fun receive(data: ByteArray) {
        val message = channelMsgPack.decodeFromByteArray(ChannelMessage.serializer(), data)
        val requestId = message.requestId
        if (requestId != null) {
            // A reply to a request that already timed out finds no entry and is dropped.
            pending[requestId]?.trySend(message.payload)
            return
        }
        // A push nobody handles is dropped.
        messageHandlers[message.type]?.invoke(message.payload)
    }
}
