/*
 * Serves the groups protocol channel by building a ChannelServer under CHANNEL_KEY, wiring each
 * request type to a handler, and turning every request into a call on the group manager or a
 * group. Each API result is then mapped onto the protocol result of the same meaning. Every
 * mutation runs through mutate, which holds the group manager's monitor for the whole
 * check-then-write sequence and flushes the state listener afterwards. Create, join and leave are
 * gated by addon permissions, while per-group actions are gated by the projection's action set.
 * The constructor registers the session manager, state listener and handlers, and shutdown undoes
 * those registrations and then shuts the server down.
 */
package su.galmetia.voice.groups.channel

import java.util.UUID
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.GroupsAddon
import su.galmetia.voice.groups.api.result.SetNameResult
import su.galmetia.voice.groups.group.GroupImpl
import su.galmetia.voice.groups.listener.GroupsStateListener
import su.galmetia.voice.groups.protocol.AlreadyInGroup
import su.galmetia.voice.groups.protocol.BanRequest
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.Banned
import su.galmetia.voice.groups.protocol.BrowseRequest
import su.galmetia.voice.groups.protocol.CancelInviteRequest
import su.galmetia.voice.groups.protocol.CancelInviteResult
import su.galmetia.voice.groups.protocol.CHANNEL_KEY
import su.galmetia.voice.groups.protocol.ChannelRequest
import su.galmetia.voice.groups.protocol.CreateRequest
import su.galmetia.voice.groups.protocol.CreateResult
import su.galmetia.voice.groups.protocol.DeclineInviteRequest
import su.galmetia.voice.groups.protocol.DeclineInviteResult
import su.galmetia.voice.groups.protocol.DeleteRequest
import su.galmetia.voice.groups.protocol.DeleteResult
import su.galmetia.voice.groups.protocol.GroupAction
import su.galmetia.voice.groups.protocol.GroupNotFound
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
import su.galmetia.voice.groups.protocol.NameLengthInvalid
import su.galmetia.voice.groups.protocol.NoPermission
import su.galmetia.voice.groups.protocol.NotBanned
import su.galmetia.voice.groups.protocol.NotInGroup
import su.galmetia.voice.groups.protocol.Owner
import su.galmetia.voice.groups.protocol.PasswordRequired
import su.galmetia.voice.groups.protocol.PlayerNotFound
import su.galmetia.voice.groups.protocol.Self
import su.galmetia.voice.groups.protocol.StateRequest
import su.galmetia.voice.groups.protocol.Success
import su.galmetia.voice.groups.protocol.TransferRequest
import su.galmetia.voice.groups.protocol.TransferResult
import su.galmetia.voice.groups.protocol.UnbanRequest
import su.galmetia.voice.groups.protocol.UnbanResult
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.UpdateSettingsResult
import su.galmetia.voice.groups.protocol.WrongPassword
import su.galmetia.voice.groups.util.PlayerCollector
import su.galmetia.voice.groups.util.extend.createGroup
import su.galmetia.voice.groups.util.extend.hasAddonPermission
import su.galmetia.voice.groups.util.extend.hasFlagPermission
import su.galmetia.voice.groups.util.extend.hasTierPermission

/**
 * Building an instance registers listeners on the event bus and handlers on the channel server
 * right away; shutdown is the matching teardown.
 */
class GroupsChannel(
    private val addon: GroupsAddon,
    private val playerCollector: PlayerCollector,
    /**
     * When null, invite candidate requests aren't handled.
     */
    internal val inviteSearch: InviteSearch? = null,
) {
    /**
     * Every handler registered in init goes on this server, and shutdown stops it last.
     */
    val server = ChannelServer(CHANNEL_KEY, addon.voiceServer)
    internal val voiceServer = addon.voiceServer
    internal val groupManager = addon.groupManager
    /**
     * The third argument tells the projection whether invite-candidate search exists, matching the
     * conditional handler registration in init.
     */
    internal val projection = GroupsProjection(groupManager, playerCollector, inviteSearch != null)
    private val sessions = GroupsSessionManager()
    /**
     * It shares the server, session manager and projection with the handlers here; mutate calls
     * its flush after every mutation.
     */
    private val stateListener = GroupsStateListener(server, sessions, voiceServer, groupManager, projection)

    init {
        voiceServer.eventBus.register(addon, sessions)
        // The listener's own register call is separate from its event-bus registration, and
        // shutdown calls the matching unregister for both.
        stateListener.register()
        voiceServer.eventBus.register(addon, stateListener)

        // The handshake goes straight to the session manager, not through mutate, so it never
        // takes the group manager lock.
        server.registerRequestHandler<HandshakeRequest, HandshakeResponse> { player, request ->
            sessions.handshake(player, request)
        }
        // The state and browse handlers receive the channel itself and read the projection and
        // group manager through the internal fields.
        server.registerRequestHandler(GroupsChannelStateRequestHandler(this))
        server.registerRequestHandler(GroupsChannelBrowseRequestHandler(this))
        // The search's event listener and the candidates handler exist only when an InviteSearch
        // was supplied; otherwise that request type has no handler at all.
        if (inviteSearch != null) {
            voiceServer.eventBus.register(addon, inviteSearch)
            server.registerRequestHandler(GroupsChannelInviteCandidatesRequestHandler(this))
        }
        // The create request's contents aren't used, so the lambda discards it.
        handle { player, _: CreateRequest ->
            create(player)
        }
        // Each method reference is wrapped by handle, which resolves the sender's voice player
        // before calling it.
        handle(::join)
        server.registerRequestHandler(GroupsChannelLeaveRequestHandler(this))
        handle(::kick)
        handle(::ban)
        handle(::unban)
        handle(::transfer)
        handle(::invite)
        handle(::cancelInvite)
        handle(::declineInvite)
        handle(::delete)
        handle(::updateSettings)
    }

    fun shutdown() {
        stateListener.unregister()
        voiceServer.eventBus.unregister(addon, stateListener)
        voiceServer.eventBus.unregister(addon, sessions)
        inviteSearch?.let { voiceServer.eventBus.unregister(addon, it) }
        server.shutdown()
    }

    // region Mutations

    /**
     * Rate-limited per player; the permission check holds the group manager lock, the search
     * itself runs outside of it.
     */
    internal fun inviteCandidates(
        search: InviteSearch,
        player: VoicePlayer,
        request: InviteCandidatesRequest,
    ): InviteCandidatesResult {
        // A non-null rate-limit result is returned as is, before the lock is taken, so limited
        // requests never contend for the group manager.
        search.checkRateLimit(player.instance.uuid)?.let { return it }
        // The returns inside this block leave the whole function; the search below runs after the
        // lock is released, so the group can change between the check and the search.
        val group = synchronized(groupManager) {
            val group = groupManager.groupByPlayer[player.instance.uuid]
                ?: return NotInGroup
            if (GroupAction.INVITE !in projection.actions(group, player)) return NoPermission
            group
        }
        return search.search(player, group, request.query)
    }

    /**
     * The builder makes the requester the owner; the API's two outcomes map to Success or
     * NameLengthInvalid carrying the allowed bounds.
     */
    internal fun create(player: VoicePlayer): CreateResult = mutate {
        if (!player.instance.hasAddonPermission("create")) return@mutate NoPermission
        groupManager.createGroup { owner(player) }.let { result ->
            when (result) {
                is su.galmetia.voice.groups.api.result.CreateResult.Success -> Success
                is su.galmetia.voice.groups.api.result.CreateResult.NameLengthInvalid ->
                    NameLengthInvalid(result.min, result.max)
            }
        }
    }

    private fun join(player: VoicePlayer, request: JoinRequest): JoinResult = mutate {
        val source = player.instance
        // Unlike the other group actions, joining looks the group up among all groups by id rather
        // than through the player's current group.
        val group = groupManager.groupsById[request.groupId]
            ?: return@mutate GroupNotFound
        // The "join.*" check comes first, so its holders take joinUnchecked; a holder of only
        // "join" goes through join with the password and the "join.all" result as a flag, and a
        // player with neither gets NoPermission.
        val result = when {
            source.hasAddonPermission("join.*") -> groupManager.joinUnchecked(player, group)
            source.hasAddonPermission("join") -> groupManager.join(
                player, group, request.password, source.hasAddonPermission("join.all")
            )
            else -> return@mutate NoPermission
        }
        // The when is exhaustive, so a new API join result won't compile until it is mapped here.
        when (result) {
            is su.galmetia.voice.groups.api.result.JoinResult.Success -> Success
            su.galmetia.voice.groups.api.result.JoinResult.AlreadyInGroup -> AlreadyInGroup
            su.galmetia.voice.groups.api.result.JoinResult.Banned -> Banned
            su.galmetia.voice.groups.api.result.JoinResult.PasswordRequired -> PasswordRequired
            su.galmetia.voice.groups.api.result.JoinResult.WrongPassword -> WrongPassword
            su.galmetia.voice.groups.api.result.JoinResult.NoPermission -> NoPermission
        }
    }

    internal fun leave(player: VoicePlayer): LeaveResult = mutate {
        // Leaving takes no group id and acts on whatever group the player is in.
        if (!player.instance.hasAddonPermission("leave")) return@mutate NoPermission
        when (groupManager.leave(player.instance.uuid)) {
            is su.galmetia.voice.groups.api.result.LeaveResult.Success -> Success
            su.galmetia.voice.groups.api.result.LeaveResult.NotInGroup -> NotInGroup
        }
    }

    private fun kick(player: VoicePlayer, request: KickRequest): KickResult = mutate {
        // currentGroup gives null both when the player is in no group and when the id names
        // another group, so both cases report GroupNotFound.
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.KICK !in projection.actions(group, player)) return@mutate NoPermission
        // The self check comes after the permission check, so a player without KICK gets
        // NoPermission even when naming themselves.
        if (request.playerId == player.instance.uuid) return@mutate Self
        when (group.kick(request.playerId)) {
            su.galmetia.voice.groups.api.result.KickResult.Success -> Success
            su.galmetia.voice.groups.api.result.KickResult.NotInGroup -> NotInGroup
        }
    }

    private fun ban(player: VoicePlayer, request: BanRequest): BanResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.BAN !in projection.actions(group, player)) return@mutate NoPermission
        if (request.playerId == player.instance.uuid) return@mutate Self
        // Banning an already banned player returns Success without touching the group, so repeated
        // requests give the same answer.
        if (group.isBanned(request.playerId)) return@mutate Success // idempotent
        // Resolution order is member, then invitee, then a visible online player; a player found
        // nowhere gives PlayerNotFound.
        val target = banTarget(group, player, request.playerId) ?: return@mutate PlayerNotFound
        when (group.ban(target)) {
            su.galmetia.voice.groups.api.result.BanResult.Success -> Success
            // The group refuses to ban its owner, which the protocol reports as Owner.
            su.galmetia.voice.groups.api.result.BanResult.Owner -> Owner
        }
    }

    private fun unban(player: VoicePlayer, request: UnbanRequest): UnbanResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.UNBAN !in projection.actions(group, player)) return@mutate NoPermission
        // The profile must come from the group's own ban list, so an unknown id is answered with
        // NotBanned before unban is called.
        val profile = group.bannedPlayers.firstOrNull { it.id == request.playerId }
            ?: return@mutate NotBanned
        when (group.unban(profile)) {
            su.galmetia.voice.groups.api.result.UnbanResult.Success -> Success
            su.galmetia.voice.groups.api.result.UnbanResult.NotBanned -> NotBanned
        }
    }

    private fun transfer(player: VoicePlayer, request: TransferRequest): TransferResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.TRANSFER !in projection.actions(group, player)) return@mutate NoPermission
        when (group.transferOwnership(request.playerId)) {
            su.galmetia.voice.groups.api.result.TransferResult.Success -> Success
            su.galmetia.voice.groups.api.result.TransferResult.NotInGroup -> NotInGroup
            // Transferring to the current owner is reported with the protocol's Owner result.
            su.galmetia.voice.groups.api.result.TransferResult.AlreadyOwner -> Owner
        }
    }

    private fun invite(player: VoicePlayer, request: InviteRequest): InviteResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.INVITE !in projection.actions(group, player)) return@mutate NoPermission
        // Only players the collector shows to the inviter can be invited, so an online player
        // hidden from them still gives PlayerNotFound.
        val target = playerCollector.getVisibleOnlinePlayers(player)
            .firstOrNull { it.instance.uuid == request.playerId }
            ?: return@mutate PlayerNotFound
        when (group.invite(player, target)) {
            su.galmetia.voice.groups.api.result.InviteResult.Success -> Success
            su.galmetia.voice.groups.api.result.InviteResult.AlreadyInGroup -> AlreadyInGroup
            su.galmetia.voice.groups.api.result.InviteResult.Banned -> Banned
            su.galmetia.voice.groups.api.result.InviteResult.Self -> Self
        }
    }

    private fun cancelInvite(player: VoicePlayer, request: CancelInviteRequest): CancelInviteResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.INVITE !in projection.actions(group, player)) return@mutate NoPermission
        when (group.cancelInvite(request.playerId)) {
            su.galmetia.voice.groups.api.result.CancelInviteResult.Success -> Success
            // A player with no pending invite is reported as PlayerNotFound.
            su.galmetia.voice.groups.api.result.CancelInviteResult.NotInvited -> PlayerNotFound
        }
    }

    private fun declineInvite(player: VoicePlayer, request: DeclineInviteRequest): DeclineInviteResult = mutate {
        // Declining needs no group membership; the invite is searched among the player's own
        // invites, and both a missing invite and a NotFound result report GroupNotFound.
        val invite = groupManager.getPlayerInvites(player.instance.uuid)
            .firstOrNull { it.id == request.inviteId }
            ?: return@mutate GroupNotFound
        when (groupManager.declineInvite(invite)) {
            su.galmetia.voice.groups.api.result.DeclineInviteResult.Success -> Success
            su.galmetia.voice.groups.api.result.DeclineInviteResult.NotFound -> GroupNotFound
        }
    }

    private fun delete(player: VoicePlayer, request: DeleteRequest): DeleteResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        if (GroupAction.DELETE !in projection.actions(group, player)) return@mutate NoPermission
        // Once DELETE is held, deletion always reports Success.
        groupManager.deleteGroup(group)
        Success
    }

    /**
     * Every requested change is checked before the first write, so a refusal applies nothing.
     * Clearing the password or the permissions needs the `unset` tier and the matching flag
     * permission.
     */
    private fun updateSettings(player: VoicePlayer, request: UpdateSettingsRequest): UpdateSettingsResult = mutate {
        val group = currentGroup(player, request.groupId) ?: return@mutate GroupNotFound
        val source = player.instance
        val actions = projection.actions(group, player)
        // Whether the player owns the group is passed to the tier check, so owners and non-owners
        // can resolve to different tiers.
        val unsetTier = source.hasTierPermission("unset", group.isOwner(player))
        fun canUnset(flag: String): Boolean = unsetTier && source.hasFlagPermission(flag)

        val password = request.password
        // Blank permission entries are dropped.
        val permissions = request.permissions?.map { it.trim() }?.filterTo(HashSet()) { it.isNotEmpty() }
        // Null leaves the password unchanged, an empty string clears it and needs
        // canUnset("password"), and any other value needs SET_PASSWORD.
        val canChangePassword = when {
            password == null -> true
            password.isEmpty() -> canUnset("password")
            else -> GroupAction.SET_PASSWORD in actions
        }
        val canChangePermissions = when {
            permissions == null -> true
            permissions.isEmpty() -> canUnset("permissions")
            else -> GroupAction.SET_PERMISSIONS in actions
        }
        // A null field requests no change, so it passes its check; any single failing check
        // refuses the whole request.
        val allowed = (request.name == null || GroupAction.SET_NAME in actions) &&
            canChangePassword &&
            canChangePermissions &&
            (request.persistent == null || GroupAction.SET_PERSISTENT in actions)
        if (!allowed) return@mutate NoPermission

        // The name is written first, so a length refusal returns before the password, permissions
        // or persistence are touched.
        request.name?.let { name ->
            val result = group.setName(name)
            if (result is SetNameResult.NameLengthInvalid) {
                return@mutate NameLengthInvalid(result.min, result.max)
            }
        }
        // An empty password reaches setPassword as null, which is the clearing case checked above.
        password?.let { group.setPassword(it.ifEmpty { null }) }
        permissions?.let { group.setPermissions(it) }
        request.persistent?.let { group.setPersistent(it) }
        Success
    }

    /**
     * A player's group counts only if its id matches the one in the request, so a stale or foreign
     * id finds nothing.
     */
    private fun currentGroup(player: VoicePlayer, groupId: UUID): GroupImpl? =
        groupManager.groupByPlayer[player.instance.uuid]?.takeIf { it.id == groupId }

    /**
     * The profile to ban: a group member, an invitee, or else a visible online player.
     */
    private fun banTarget(group: GroupImpl, player: VoicePlayer, playerId: UUID): McGameProfile? =
        group.playersById[playerId] ?: group.getInvite(playerId)?.target
            ?: playerCollector.getVisibleOnlinePlayers(player)
                .firstOrNull { it.instance.uuid == playerId }
                ?.instance?.gameProfile

    // endregion

    /**
     * Runs [block] under the group manager's monitor and flushes the state listener afterwards.
     */
    private inline fun <R> mutate(block: () -> R): R = synchronized(groupManager) {
        // The finally block makes flush run after early return@mutate exits and after exceptions,
        // while the monitor is still held.
        try {
            block()
        } finally {
            stateListener.flush()
        }
    }

    /**
     * Registers a request handler that resolves the sender's voice player; requests from players
     * without one get a null response.
     */
    private inline fun <reified Request : ChannelRequest, reified Response : Any> handle(
        crossinline handler: (VoicePlayer, Request) -> Response,
    ) {
        // The handler is crossinline because it is invoked inside the lambda given to the generic
        // handler rather than directly here.
        server.registerRequestHandler<Request, Response>(GroupsChannelGenericRequestHandler(this) { player, request -> handler(player, request) })
    }
}
