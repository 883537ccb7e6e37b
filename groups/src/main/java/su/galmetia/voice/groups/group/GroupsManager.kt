/*
 * Keeps every group by id and an index from player id to that player's group, and routes all
 * membership changes through joinUnchecked and removePlayer so that the index, the group's member
 * list and the join and leave events stay in step. createGroup registers a group and then joins
 * its owner. join runs the ban, permission and password checks before handing off to
 * joinUnchecked. Leaving goes through removePlayer, which may pass ownership on or call
 * deleteGroup. A player's previous group is always left before the index points at the new one.
 */
package su.galmetia.voice.groups.group

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.api.Group
import su.galmetia.voice.groups.api.Invite
import su.galmetia.voice.groups.api.event.PlayerJoinedGroupEvent
import su.galmetia.voice.groups.api.event.PlayerLeftGroupEvent
import su.galmetia.voice.groups.api.result.CreateResult
import su.galmetia.voice.groups.api.result.DeclineInviteResult
import su.galmetia.voice.groups.api.result.JoinResult
import su.galmetia.voice.groups.api.result.LeaveResult

/**
 * Every group, and which group each player is in (a player is in at most one).
 */
class GroupsManager(
    val voiceServer: PlasmoBaseVoiceServer,
    val config: GroupsConfig,
) {
    /**
     * Every registered group; createGroup adds a group before its owner joins, and deleteGroup
     * removes it as its last step.
     */
    val groupsById: MutableMap<UUID, GroupImpl> = ConcurrentHashMap()
    /**
     * At most one entry per player, since joinUnchecked leaves the current group before storing
     * the new one.
     */
    val groupByPlayer: MutableMap<UUID, GroupImpl> = ConcurrentHashMap()

    /**
     * toList makes a snapshot, so callers can iterate while groups are created or deleted.
     */
    val groups: Collection<Group> get() = groupsById.values.toList()

    fun getGroup(id: UUID): Group? = groupsById[id]

    fun getPlayerGroup(playerId: UUID): Group? = groupByPlayer[playerId]

    /**
     * getInvite yields at most one invite per group, so the list has one entry for each group that
     * currently invites the player.
     */
    fun getPlayerInvites(playerId: UUID): List<Invite> =
        groupsById.values.mapNotNull { it.getInvite(playerId) }

    /** Creates the group described by [builder]; its owner leaves their current group first. */
    fun createGroup(builder: GroupBuilder): CreateResult {
        val owner = builder.owner
        // Without a name, the owner's name is used: owner "Steve" gives "Steve's group" (13
        // characters); with neither a name nor an owner it becomes "New's group".
        val name = builder.name ?: "${owner?.instance?.name ?: "New"}'s group"
        // The bounds are inclusive: with the defaults 3 and 32, names of 3 and 32 characters pass
        // and a 33-character name fails.
        if (name.length !in config.minimumNameLength..config.maximumNameLength) {
            return CreateResult.NameLengthInvalid(config.minimumNameLength, config.maximumNameLength)
        }
        // The owner's profile is set at construction, so joinUnchecked's ownerless branch does not
        // apply to a newly created group.
        val group = GroupImpl(this, UUID.randomUUID(), name, owner?.instance?.gameProfile)
        groupsById[group.id] = group
        // Joining unchecked makes the owner leave any current group first; a builder without an
        // owner yields a group with no members.
        owner?.let { joinUnchecked(it, group) }
        return CreateResult.Success(group)
    }

    /**
     * Joins after the checks: ban, the group's permission filter (skipped with [joinAll]) and
     * the password, which a pending invite skips.
     */
    fun join(player: VoicePlayer, group: Group, password: String?, joinAll: Boolean): JoinResult {
        val groupImpl = group as GroupImpl
        val playerId = player.instance.uuid
        // Checked before the ban, so a member who is also banned gets AlreadyInGroup.
        if (groupByPlayer[playerId] === groupImpl) return JoinResult.AlreadyInGroup
        if (group.isBanned(playerId)) return JoinResult.Banned
        if (!joinAll && !group.hasPermission(player.instance)) return JoinResult.NoPermission
        val groupPassword = group.password
        // A pending invite bypasses only the password; the ban and permission checks have already
        // run.
        if (groupPassword != null && group.getInvite(playerId) == null) {
            if (password == null) return JoinResult.PasswordRequired
            if (password != groupPassword) return JoinResult.WrongPassword
        }
        return joinUnchecked(player, groupImpl)
    }

    /** Joins without any check, leaving the player's current group first. */
    fun joinUnchecked(player: VoicePlayer, group: GroupImpl): JoinResult {
        val playerId = player.instance.uuid
        val current = groupByPlayer[playerId]
        if (current === group) return JoinResult.AlreadyInGroup
        // The old group is left first, which can hand it to another member or delete it.
        current?.let { removePlayer(it, playerId, kicked = false) }
        // banned players joining unchecked are unbanned
        group.bannedPlayers.firstOrNull { it.id == playerId }?.let(group::unban)
        // The invite is consumed as accepted, so it no longer shows in getPlayerInvites.
        group.removeInvite(playerId, accepted = true)
        group.addMember(player.instance.gameProfile)
        groupByPlayer[playerId] = group
        // A group without an owner gets the joining player as owner.
        if (group.owner == null) group.changeOwner(player.instance.gameProfile)
        // Fired only after the index and the member list are both updated.
        PlayerJoinedGroupEvent.fire { it(group, player) }
        return JoinResult.Success(group)
    }

    fun leave(player: VoicePlayer): LeaveResult = leave(player.instance.uuid)

    fun leave(playerId: UUID): LeaveResult {
        // A player in no group yields NotInGroup and fires no event.
        val group = groupByPlayer[playerId] ?: return LeaveResult.NotInGroup
        removePlayer(group, playerId, kicked = false)
        return LeaveResult.Success(group)
    }

    fun declineInvite(invite: Invite): DeclineInviteResult {
        val group = groupsById[invite.groupId] ?: return DeclineInviteResult.NotFound
        // A missing group and a missing invite both report NotFound.
        return if (group.removeInvite(invite.target.id, accepted = false) != null) DeclineInviteResult.Success
        else DeclineInviteResult.NotFound
    }

    /** Removes every member and invite, then the group. */
    fun deleteGroup(group: Group) {
        val groupImpl = group as GroupImpl
        // Pending invites are dropped as declined, not accepted.
        groupImpl.invites.forEach { groupImpl.removeInvite(it.target.id, accepted = false) }
        groupImpl.players.forEach { member ->
            groupImpl.removeMember(member.id)
            // The two-argument remove clears the index only while it still points at this group.
            groupByPlayer.remove(member.id, groupImpl)
            PlayerLeftGroupEvent.fire { it(groupImpl, member, false) }
        }
        // Removed last, so getGroup still finds the group while the leave events fire.
        groupsById.remove(groupImpl.id)
    }

    /**
     * Removes a member. An owner leaving a non-persistent group hands it to another online member,
     * or deletes it when none is online; a persistent group keeps its owner.
     */
    internal fun removePlayer(group: GroupImpl, playerId: UUID, kicked: Boolean): McGameProfile? {
        // A player who is not a member returns null, with no event and no cleanup.
        val profile = group.removeMember(playerId) ?: return null
        // Conditional remove: if the index already maps the player to another group, that entry is
        // kept.
        groupByPlayer.remove(playerId, group)
        PlayerLeftGroupEvent.fire { it(group, profile, kicked) }
        // Persistent groups skip both branches, so they stay registered with their owner even when
        // empty.
        if (!group.persistent && group.owner?.id == playerId) {
            // The next owner is the first of group.onlinePlayers; when there is none, the group is
            // deleted even if offline members remain.
            val next = group.onlinePlayers.firstOrNull()
            if (next == null) deleteGroup(group) else group.changeOwner(next.instance.gameProfile)
        } else if (!group.persistent && group.playerCount == 0) {
            deleteGroup(group)
        }
        return profile
    }
}

/** What a new group starts with. */
class GroupBuilder {
    /**
     * When null, createGroup derives the name from the owner.
     */
    var name: String? = null
    /**
     * Set only through owner(); code outside the builder can only read it.
     */
    var owner: VoicePlayer? = null
        private set

    fun owner(player: VoicePlayer) {
        owner = player
    }
}
