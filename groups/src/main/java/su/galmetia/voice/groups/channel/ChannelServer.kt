/*
 * Bridges the voice server's addon channel to typed request handlers. The constructor registers
 * `receive` for `channelKey`. Each incoming byte array is decoded as a ChannelMessage envelope,
 * and its `type` string selects a message handler from the shared `handlers` map. That handler
 * decodes the payload, runs the request handler and replies through `send`.
 * `registerRequestHandler` fills the map. It uses a dedicated wrapper for the request classes
 * listed in `messageHandler` and the generic wrapper for all others. `shutdown` detaches the
 * receiver and empties the map.
 */
package su.galmetia.voice.groups.channel

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking
import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.groups.logging.ADDON_LOGGER
import su.galmetia.voice.groups.protocol.BanRequest
import su.galmetia.voice.groups.protocol.BrowseRequest
import su.galmetia.voice.groups.protocol.CancelInviteRequest
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.ChannelRequest
import su.galmetia.voice.groups.protocol.DeclineInviteRequest
import su.galmetia.voice.groups.protocol.DeleteRequest
import su.galmetia.voice.groups.protocol.InviteRequest
import su.galmetia.voice.groups.protocol.JoinRequest
import su.galmetia.voice.groups.protocol.KickRequest
import su.galmetia.voice.groups.protocol.LeaveRequest
import su.galmetia.voice.groups.protocol.StateRequest
import su.galmetia.voice.groups.protocol.TransferRequest
import su.galmetia.voice.groups.protocol.UnbanRequest
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.BrowseResponse
import su.galmetia.voice.groups.protocol.JoinResult
import su.galmetia.voice.groups.protocol.LeaveResult
import su.galmetia.voice.groups.protocol.KickResult
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.UnbanResult
import su.galmetia.voice.groups.protocol.TransferResult
import su.galmetia.voice.groups.protocol.InviteResult
import su.galmetia.voice.groups.protocol.CancelInviteResult
import su.galmetia.voice.groups.protocol.DeclineInviteResult
import su.galmetia.voice.groups.protocol.DeleteResult
import su.galmetia.voice.groups.protocol.UpdateSettingsResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import su.galmetia.voice.groups.protocol.packetType

/**
 * The server end of an addon channel of the voice host: decodes each [ChannelMessage] a player
 * sends, hands it to the message handler registered for its type, and sends messages back.
 */
class ChannelServer(
    val channelKey: String,
    private val voiceServer: PlasmoBaseVoiceServer,
) {
    /** A message received from [player]; [requestId] is null when no reply is expected. */
    class ReceivedMessage(
        val player: McPlayer,
        val type: String,
        val requestId: String?,
        val payload: ByteArray,
    )

    @PublishedApi
    internal val handlers: MutableMap<String, suspend (ReceivedMessage) -> Unit> = ConcurrentHashMap()

    init {
        /**
         * The receiver is live from construction, so messages that arrive before any handler is
         * registered hit the "No handler" path and are dropped.
         */
        voiceServer.addonChannels.registerReceiver(channelKey) { player, data -> receive(player, data) }
    }

    /**
     * Handles one message on the receiving thread; a message of an unknown type or one that fails
     * is logged and dropped.
     */
    fun receive(player: McPlayer, data: ByteArray) {
        try {
            // A malformed envelope throws here and ends in the catch below, with nothing sent
            // back.
            val message = channelMsgPack.decodeFromByteArray(ChannelMessage.serializer(), data)
            val handler = handlers[message.type]
                ?: return ADDON_LOGGER.debug("No handler for {} from {}", message.type, player.name)
            // runBlocking holds the receiver's calling thread until the suspend handler, including
            // its reply, has finished.
            runBlocking {
                handler(ReceivedMessage(player, message.type, message.requestId, message.payload))
            }
        } catch (e: Exception) {
            // The catch covers any Exception from decoding, the handler or `send`, so one bad
            // message never propagates into the addon channel's receiver.
            ADDON_LOGGER.warn("Failed to handle a groups channel message from {}", player.name, e)
        }
    }

    /**
     * Encodes only the envelope; the payload must already be encoded, and the caller supplies the
     * request id to echo.
     */
    fun send(player: McPlayer, message: ChannelMessage) {
        voiceServer.addonChannels.send(
            player,
            channelKey,
            channelMsgPack.encodeToByteArray(ChannelMessage.serializer(), message),
        )
    }

    /**
     * Registers [handler] for [Request]. The message handler that decodes the request and sends
     * the reply is the one written for that request type, or the generic one.
     */
    inline fun <reified Request : ChannelRequest, reified Response : Any> registerRequestHandler(
        handler: ChannelRequestHandler<Request, Response>,
    ) {
        // Built on every call but stored only when `messageHandler` returns null. For example, a
        // request class absent from the `when` gets this reified generic decode and reply.
        val generic: suspend (ReceivedMessage) -> Unit = { message ->
            GroupsChannelGenericHandler(handler, this).invoke<Request, Response>(message)
        }
        // The map key comes from `packetType<Request>()`, while the dedicated wrapper is chosen by
        // `Request::class`, so both must refer to the same request class.
        handlers[packetType<Request>()] = messageHandler(Request::class, handler) ?: generic
    }

    @PublishedApi
    @Suppress("UNCHECKED_CAST")
    internal fun messageHandler(
        type: KClass<*>,
        handler: ChannelRequestHandler<*, *>,
    ): (suspend (ReceivedMessage) -> Unit)? = when (type) {
        // Entries take three forms. Some are lambdas calling an extension on the handler. Some are
        // wrapper classes that already implement the suspend function type and are stored
        // directly. Others are plain classes with an operator `invoke`, referenced as `::invoke`.
        StateRequest::class -> { message -> (handler as ChannelRequestHandler<StateRequest, GroupsState>).handleStateRequest(this, message) }
        BrowseRequest::class -> GroupsChannelBrowseHandler(handler as ChannelRequestHandler<BrowseRequest, BrowseResponse>, this)
        JoinRequest::class -> GroupsChannelJoinHandler(handler as ChannelRequestHandler<JoinRequest, JoinResult>, this)::invoke
        LeaveRequest::class -> GroupsChannelLeaveHandler(handler as ChannelRequestHandler<LeaveRequest, LeaveResult>, this)::invoke
        KickRequest::class -> { message -> (handler as ChannelRequestHandler<KickRequest, KickResult>).handleKickRequest(this, message) }
        BanRequest::class -> { message -> (handler as ChannelRequestHandler<BanRequest, BanResult>).handleBanRequest(this, message) }
        UnbanRequest::class -> { message -> (handler as ChannelRequestHandler<UnbanRequest, UnbanResult>).handleUnbanRequest(this, message) }
        TransferRequest::class -> GroupsChannelTransferHandler(handler as ChannelRequestHandler<TransferRequest, TransferResult>, this)::invoke
        InviteRequest::class -> GroupsChannelInviteHandler(handler as ChannelRequestHandler<InviteRequest, InviteResult>, this)::invoke
        CancelInviteRequest::class -> GroupsChannelCancelInviteHandler(handler as ChannelRequestHandler<CancelInviteRequest, CancelInviteResult>, this)::invoke
        DeclineInviteRequest::class -> GroupsChannelDeclineInviteHandler(handler as ChannelRequestHandler<DeclineInviteRequest, DeclineInviteResult>, this)::invoke
        // GroupsChannelDeleteHandler implements `suspend (ReceivedMessage) -> Unit` itself, so it
        // needs no `::invoke`.
        DeleteRequest::class -> GroupsChannelDeleteHandler(handler as ChannelRequestHandler<DeleteRequest, DeleteResult>, this)
        UpdateSettingsRequest::class -> GroupsChannelUpdateSettingsHandler(handler as ChannelRequestHandler<UpdateSettingsRequest, UpdateSettingsResult>, this)
        else -> null
    }

    /**
     * Unregistering first stops new messages before the map is cleared. In the other order,
     * messages arriving in between would be logged as having no handler.
     */
    fun shutdown() {
        voiceServer.addonChannels.unregisterReceiver(channelKey)
        handlers.clear()
    }
}
