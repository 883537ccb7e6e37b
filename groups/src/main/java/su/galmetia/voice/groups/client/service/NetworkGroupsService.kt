/*
 * Client side of a group voice feature that exchanges request and response messages with the
 * server over a ChannelClient. Each public operation serializes a request, registers a fresh id in
 * channel.pending, sends it through sendRequest and waits up to DEFAULT_TIMEOUT for the matching
 * reply bytes, which it decodes into the result type. Server-pushed GroupsStateChanged messages
 * replace the cached state and are handed to every registered listener. A push counter shared with
 * fetchState keeps a slower fetch from overwriting newer pushed state. status stays UNAVAILABLE
 * until handshake compares protocol versions, and reset returns status and state to their initial
 * values.
 */
package su.galmetia.voice.groups.client.service

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

import net.minecraft.client.Minecraft

import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.slib.api.logging.McLazyLogger
import su.galmetia.slib.api.logging.McLoggerFactory
import su.galmetia.voice.api.client.PlasmoVoiceClient
import su.galmetia.voice.groups.client.channel.ChannelClient
import su.galmetia.voice.groups.client.channel.DEFAULT_TIMEOUT
import su.galmetia.voice.groups.logging.ADDON_LOGGER
import su.galmetia.voice.groups.protocol.BanRequest
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.BrowseRequest
import su.galmetia.voice.groups.protocol.BrowseResponse
import su.galmetia.voice.groups.protocol.CancelInviteRequest
import su.galmetia.voice.groups.protocol.CancelInviteResult
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.ChannelRequest
import su.galmetia.voice.groups.protocol.CreateRequest
import su.galmetia.voice.groups.protocol.CreateResult
import su.galmetia.voice.groups.protocol.DeclineInviteRequest
import su.galmetia.voice.groups.protocol.DeclineInviteResult
import su.galmetia.voice.groups.protocol.DeleteRequest
import su.galmetia.voice.groups.protocol.DeleteResult
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupSummary
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.GroupsStateChanged
import su.galmetia.voice.groups.protocol.HandshakeRequest
import su.galmetia.voice.groups.protocol.HandshakeResponse
import su.galmetia.voice.groups.protocol.InviteCandidatesRequest
import su.galmetia.voice.groups.protocol.InviteCandidatesResult
import su.galmetia.voice.groups.protocol.InviteRequest
import su.galmetia.voice.groups.protocol.InviteResult
import su.galmetia.voice.groups.protocol.JoinRequest
import su.galmetia.voice.groups.protocol.JoinResult
import su.galmetia.voice.groups.protocol.KickRequest
import su.galmetia.voice.groups.protocol.KickResult
import su.galmetia.voice.groups.protocol.LeaveRequest
import su.galmetia.voice.groups.protocol.LeaveResult
import su.galmetia.voice.groups.protocol.MIN_PROTOCOL_VERSION
import su.galmetia.voice.groups.protocol.PROTOCOL_VERSION
import su.galmetia.voice.groups.protocol.StateRequest
import su.galmetia.voice.groups.protocol.TransferRequest
import su.galmetia.voice.groups.protocol.TransferResult
import su.galmetia.voice.groups.protocol.UnbanRequest
import su.galmetia.voice.groups.protocol.UnbanResult
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.UpdateSettingsResult
import su.galmetia.voice.groups.protocol.channelMsgPack
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Used in this file only for the protocol-mismatch warning in handshake.
 */
private val logger: McLazyLogger = McLoggerFactory.createLogger(ADDON_LOGGER, "NetworkGroupsService")

class NetworkGroupsService(
    private val channel: ChannelClient,
    private val voiceClient: PlasmoVoiceClient,
) : GroupsService {

    // Rebuilt from the current Minecraft user on every read, with an empty property list; nothing
    // is cached.
    override val self: GroupPlayer
        get() = Minecraft.getInstance().user.run {
            GroupPlayer(McGameProfile(profileId, name, listOf()), true)
        }

    // When serverConnection is an empty Optional, orElse(null) yields null and the elvis turns it
    // into an empty list, so callers never get null.
    override val voicePlayers: List<GroupPlayer>
        get() = voiceClient.serverConnection
            .map { connection -> connection.players.map { GroupPlayer(it.toGameProfile(), true) } }
            .orElse(null) ?: listOf()

    // Volatile because handshake and reset write it from coroutines while other threads may read
    // it.
    @Volatile
    override var status: GroupsStatus = GroupsStatus.UNAVAILABLE

    // Null until the first push or successful fetchState, and set back to null by reset.
    @Volatile
    override var state: GroupsState? = null

    // Copy-on-write, so listeners can be added or removed while the push handler iterates; each
    // iteration sees a snapshot of the list.
    private val listeners = CopyOnWriteArrayList<(GroupsState) -> Unit>()

    /** Counts incoming GroupsStateChanged pushes; lets a slow fetchState detect it lost the race. */
    private val pushes = AtomicLong()

    init {
        // Registered under the serial name of GroupsStateChanged so the channel routes those
        // pushes here. The counter is bumped before state is written, then each listener gets the
        // pushed state on whichever thread runs this handler.
        channel.messageHandlers[GroupsStateChanged.serializer().descriptor.serialName] = { data ->
            val push = channelMsgPack.decodeFromByteArray(GroupsStateChanged.serializer(), data)
            pushes.incrementAndGet()
            state = push.state
            listeners.forEach { it(push.state) }
        }
    }

    override fun addListener(listener: (GroupsState) -> Unit) {
        listeners.add(listener)
    }

    override fun removeListener(listener: (GroupsState) -> Unit) {
        listeners.remove(listener)
    }

    // Snapshot of the push count taken before the request goes out; compared after the reply to
    // detect pushes that arrived in between.
    override suspend fun fetchState(): GroupsState? {
        val pushesBefore = pushes.get()
        // A timeout surfaces here as TimeoutCancellationException and propagates to the caller; no
        // state is changed in that case.
        val fetched = sendRequest(StateRequest, StateRequest.serializer(), GroupsState.serializer())
        // A push that arrived while this fetch was in flight is newer than this response:
        // never clobber it, but still return a snapshot instead of null.
        if (pushes.get() == pushesBefore) state = fetched
        // Example: pushesBefore is 3 and a push arrives mid-request, making it 4, so fetched is
        // not stored and the pushed state is returned; if state is somehow null, fetched is
        // returned instead.
        return state ?: fetched
    }

    // Only the groups list of the response reaches the caller.
    override suspend fun browse(): List<GroupSummary> =
        sendRequest(BrowseRequest, BrowseRequest.serializer(), BrowseResponse.serializer()).groups

    override suspend fun inviteCandidates(query: String): InviteCandidatesResult =
        sendRequest(
            InviteCandidatesRequest(query),
            InviteCandidatesRequest.serializer(),
            InviteCandidatesResult.serializer(),
        )

    override suspend fun create(): CreateResult =
        sendRequest(CreateRequest, CreateRequest.serializer(), CreateResult.serializer())

    override suspend fun join(groupId: UUID, password: String?): JoinResult =
        sendRequest(JoinRequest(groupId, password), JoinRequest.serializer(), JoinResult.serializer())

    override suspend fun leave(): LeaveResult =
        sendRequest(LeaveRequest, LeaveRequest.serializer(), LeaveResult.serializer())

    override suspend fun kick(groupId: UUID, playerId: UUID): KickResult =
        sendRequest(KickRequest(groupId, playerId), KickRequest.serializer(), KickResult.serializer())

    override suspend fun ban(groupId: UUID, playerId: UUID): BanResult =
        sendRequest(BanRequest(groupId, playerId), BanRequest.serializer(), BanResult.serializer())

    override suspend fun unban(groupId: UUID, playerId: UUID): UnbanResult =
        sendRequest(UnbanRequest(groupId, playerId), UnbanRequest.serializer(), UnbanResult.serializer())

    override suspend fun transfer(groupId: UUID, playerId: UUID): TransferResult =
        sendRequest(
            TransferRequest(groupId, playerId),
            TransferRequest.serializer(),
            TransferResult.serializer(),
        )

    override suspend fun invite(groupId: UUID, playerId: UUID): InviteResult =
        sendRequest(InviteRequest(groupId, playerId), InviteRequest.serializer(), InviteResult.serializer())

    override suspend fun cancelInvite(groupId: UUID, playerId: UUID): CancelInviteResult =
        sendRequest(
            CancelInviteRequest(groupId, playerId),
            CancelInviteRequest.serializer(),
            CancelInviteResult.serializer(),
        )

    override suspend fun declineInvite(inviteId: UUID): DeclineInviteResult =
        sendRequest(
            DeclineInviteRequest(inviteId),
            DeclineInviteRequest.serializer(),
            DeclineInviteResult.serializer(),
        )

    override suspend fun delete(groupId: UUID): DeleteResult =
        sendRequest(DeleteRequest(groupId), DeleteRequest.serializer(), DeleteResult.serializer())

    // The caller's request object is sent as is, unlike the other operations, which build their
    // request here.
    override suspend fun updateSettings(request: UpdateSettingsRequest): UpdateSettingsResult =
        sendRequest(request, UpdateSettingsRequest.serializer(), UpdateSettingsResult.serializer())

    /**
     * Performs the handshake and returns the availability status. A timed-out request is
     * reported as UNAVAILABLE, or as SERVER_OUTDATED when the voice client has a "groups"
     * source line.
     */
    suspend fun handshake(): GroupsStatus {
        // Reset first so readers see UNAVAILABLE while the handshake is in flight, and it stays
        // UNAVAILABLE if sendRequest throws anything other than a timeout.
        status = GroupsStatus.UNAVAILABLE
        val response = try {
            sendRequest(
                HandshakeRequest(PROTOCOL_VERSION, MIN_PROTOCOL_VERSION),
                HandshakeRequest.serializer(),
                HandshakeResponse.serializer(),
            )
        } catch (e: TimeoutCancellationException) {
            // Only a timeout becomes null; other exceptions leave handshake.
            null
        }

        // Branches are checked in order. For instance, if this mod supported versions 3..4, a
        // server reporting 1..2 would be SERVER_OUTDATED, one reporting 5..6 would be
        // CLIENT_OUTDATED, and 2..3 would be AVAILABLE.
        val result = when {
            response == null && hasGroupsSourceLine() -> GroupsStatus.SERVER_OUTDATED
            response == null -> GroupsStatus.UNAVAILABLE
            response.protocolVersion < MIN_PROTOCOL_VERSION -> GroupsStatus.SERVER_OUTDATED
            response.minProtocolVersion > PROTOCOL_VERSION -> GroupsStatus.CLIENT_OUTDATED
            else -> GroupsStatus.AVAILABLE
        }

        // Logs only when the server answered with incompatible versions; a timeout produces no
        // warning.
        if (response != null && result != GroupsStatus.AVAILABLE) {
            logger.warn(
                "Groups protocol mismatch: server supports {}..{}, this mod supports {}..{}",
                response.minProtocolVersion,
                response.protocolVersion,
                MIN_PROTOCOL_VERSION,
                PROTOCOL_VERSION,
            )
        }

        status = result
        return result
    }

    // True when the voice client has a source line named "groups". handshake uses this to treat a
    // silent server as outdated rather than absent.
    private fun hasGroupsSourceLine(): Boolean =
        voiceClient.sourceLineManager.getLineByName("groups").isPresent

    // Clears the cached status and state and delegates channel cleanup to ChannelClient.reset.
    fun reset() {
        status = GroupsStatus.UNAVAILABLE
        state = null
        channel.reset()
    }

    private suspend fun <Req : ChannelRequest, Res> sendRequest(
        request: Req,
        requestSerializer: SerializationStrategy<Req>,
        responseSerializer: DeserializationStrategy<Res>,
    ): Res {
        // A random id ties the reply to this request, so concurrent requests do not receive each
        // other's responses.
        val id = UUID.randomUUID().toString()
        // Capacity 1 lets whoever delivers the reply buffer it without suspending, even before
        // receive is called.
        val response = Channel<ByteArray>(capacity = 1)
        // Registered before sending so a reply that arrives immediately still finds its entry.
        channel.pending[id] = response

        return try {
            channel.send(
                ChannelMessage(
                    requestSerializer.descriptor.serialName,
                    id,
                    channelMsgPack.encodeToByteArray(requestSerializer, request),
                )
            )
            // withTimeout throws TimeoutCancellationException once DEFAULT_TIMEOUT elapses with no
            // reply.
            val data = withTimeout(DEFAULT_TIMEOUT) { response.receive() }
            channelMsgPack.decodeFromByteArray(responseSerializer, data)
        } finally {
            // Runs on success, timeout or decode failure alike, so the pending map does not grow
            // and a late reply finds no entry for this id.
            channel.pending.remove(id)
            response.close()
        }
    }
}
