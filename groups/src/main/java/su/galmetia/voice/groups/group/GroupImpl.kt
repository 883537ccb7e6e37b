/*
 * Keeps one group's state in three insertion-ordered maps keyed by player UUID: members, invites
 * by target, and bans. The public getters hand out fresh copies of these maps. Each setter
 * compares against the current value and returns IdenticalValue without firing an event. Kick and
 * ban remove members through manager.removePlayer, while addMember and removeMember change the map
 * and fire nothing here.
 */
package su.galmetia.voice.groups.group

import java.util.UUID
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.api.Group
import su.galmetia.voice.groups.api.Invite
import su.galmetia.voice.groups.api.event.GroupInviteEvent
import su.galmetia.voice.groups.api.event.GroupInviteRemovedEvent
import su.galmetia.voice.groups.api.event.GroupNameChangedEvent
import su.galmetia.voice.groups.api.event.GroupOwnerChangedEvent
import su.galmetia.voice.groups.api.event.GroupPasswordChangedEvent
import su.galmetia.voice.groups.api.event.GroupPermissionsChangedEvent
import su.galmetia.voice.groups.api.event.GroupPersistentChangedEvent
import su.galmetia.voice.groups.api.event.PlayerBannedFromGroupEvent
import su.galmetia.voice.groups.api.event.PlayerUnbannedFromGroupEvent
import su.galmetia.voice.groups.api.result.BanResult
import su.galmetia.voice.groups.api.result.CancelInviteResult
import su.galmetia.voice.groups.api.result.InviteResult
import su.galmetia.voice.groups.api.result.KickResult
import su.galmetia.voice.groups.api.result.SetNameResult
import su.galmetia.voice.groups.api.result.SetPasswordResult
import su.galmetia.voice.groups.api.result.SetPermissionsResult
import su.galmetia.voice.groups.api.result.SetPersistentResult
import su.galmetia.voice.groups.api.result.TransferResult
import su.galmetia.voice.groups.api.result.UnbanResult
import su.galmetia.voice.groups.util.extend.hasAddonPermission

/**
 * A group held by [manager]; every change fires its group event.
 */
class GroupImpl(
    private val manager: GroupsManager,
    override val id: UUID,
    name: String,
    owner: McGameProfile?,
) : Group {
    override var name: String = name
        private set
    /**
     * Assigning owner directly fires no event. changeOwner is the path that fires
     * GroupOwnerChangedEvent.
     */
    override var owner: McGameProfile? = owner
        internal set
    override var password: String? = null
        private set
    override var persistent: Boolean = false
        private set
    /**
     * An empty set places no restriction, as hasPermission shows.
     */
    override var permissionsFilter: Set<String> = emptySet()
        private set

    /**
     * LinkedHashMap keeps insertion order, so players lists members in the order they were added.
     */
    private val members = LinkedHashMap<UUID, McGameProfile>()
    /**
     * Each target holds at most one invite, and a newer invite replaces the older one.
     */
    private val invitesByTarget = LinkedHashMap<UUID, Invite>()
    private val banned = LinkedHashMap<UUID, McGameProfile>()

    override val players: Collection<McGameProfile> get() = members.values.toList()
    override val playersById: Map<UUID, McGameProfile> get() = members.toMap()
    override val playerCount: Int get() = members.size
    /**
     * Only members who currently have a voice player are listed. Offline members are skipped.
     */
    override val onlinePlayers: Collection<VoicePlayer>
        get() = members.keys.mapNotNull { manager.voiceServer.playerManager.getPlayerById(it).orElse(null) }
    override val invites: Collection<Invite> get() = invitesByTarget.values.toList()
    override val bannedPlayers: Collection<McGameProfile> get() = banned.values.toList()

    /**
     * A group with a null owner never reports anyone as owner.
     */
    override fun isOwner(player: VoicePlayer): Boolean = owner?.id == player.instance.uuid

    override fun isBanned(playerId: UUID): Boolean = playerId in banned

    override fun getInvite(playerId: UUID): Invite? = invitesByTarget[playerId]

    /**
     * Holding any one entry is enough. With a filter of {"a","b"}, a source holding only "b"
     * passes.
     */
    override fun hasPermission(source: McCommandSource): Boolean =
        permissionsFilter.isEmpty() || permissionsFilter.any(source::hasPermission)

    internal fun addMember(profile: McGameProfile) {
        // Adding an existing id replaces its profile and leaves playerCount unchanged.
        members[profile.id] = profile
    }

    /**
     * Returns null for a non-member.
     */
    internal fun removeMember(playerId: UUID): McGameProfile? = members.remove(playerId)

    /** Removes the invite of [playerId], if any, firing the removal. */
    internal fun removeInvite(playerId: UUID, accepted: Boolean): Invite? =
        invitesByTarget.remove(playerId)?.also { invite ->
            GroupInviteRemovedEvent.fire { it(this, invite, accepted) }
        }

    internal fun changeOwner(newOwner: McGameProfile?) {
        val old = owner
        // Owners are compared by id, so the same player under a different profile object counts as
        // no change. Going from null to null also returns early.
        if (old?.id == newOwner?.id) return
        owner = newOwner
        GroupOwnerChangedEvent.fire { it(this, old, newOwner) }
    }

    override fun setName(name: String): SetNameResult {
        // The equality check runs before the length check. Passing the current name returns
        // IdenticalValue even if its length now falls outside the configured range.
        if (name == this.name) return SetNameResult.IdenticalValue
        val config = manager.config
        // The range is inclusive at both ends. With limits 3..16, a 16-character name passes and a
        // 17-character name is rejected.
        if (name.length !in config.minimumNameLength..config.maximumNameLength) {
            return SetNameResult.NameLengthInvalid(config.minimumNameLength, config.maximumNameLength)
        }
        val old = this.name
        this.name = name
        GroupNameChangedEvent.fire { it(this, old, name) }
        return SetNameResult.Success
    }

    override fun setPassword(password: String?): SetPasswordResult {
        // Passing null clears the password. null over an existing null counts as identical.
        if (password == this.password) return SetPasswordResult.IdenticalValue
        val old = this.password
        this.password = password
        GroupPasswordChangedEvent.fire { it(this, old, password) }
        return SetPasswordResult.Success
    }

    override fun setPermissions(permissions: Set<String>?): SetPermissionsResult {
        // null and an empty set both mean no filter. The group keeps its own set rather than the
        // caller's collection.
        val new = permissions.orEmpty().toSet()
        // Set equality ignores order, so {"a","b"} equals {"b","a"}.
        if (new == permissionsFilter) return SetPermissionsResult.IdenticalValue
        val old = permissionsFilter
        permissionsFilter = new
        GroupPermissionsChangedEvent.fire { it(this, old, new) }
        return SetPermissionsResult.Success
    }

    override fun setPersistent(persistent: Boolean): SetPersistentResult {
        if (persistent == this.persistent) return SetPersistentResult.IdenticalValue
        this.persistent = persistent
        GroupPersistentChangedEvent.fire { it(this, persistent) }
        return SetPersistentResult.Success
    }

    override fun invite(inviter: VoicePlayer, target: VoicePlayer): InviteResult {
        val targetId = target.instance.uuid
        // The checks run in order: self, then already a member, then banned.
        if (targetId == inviter.instance.uuid) return InviteResult.Self
        if (targetId in members) return InviteResult.AlreadyInGroup
        if (isBanned(targetId)) return InviteResult.Banned
        // A fresh invite id is generated on every call. Re-inviting overwrites the earlier invite
        // without firing GroupInviteRemovedEvent.
        invitesByTarget[targetId] = Invite(UUID.randomUUID(), id, inviter.instance.gameProfile, target.instance.gameProfile)
        GroupInviteEvent.fire { it(this, inviter, target) }
        return InviteResult.Success
    }

    /**
     * accepted = false makes the removal event report a cancellation rather than an acceptance.
     */
    override fun cancelInvite(playerId: UUID): CancelInviteResult =
        if (removeInvite(playerId, accepted = false) != null) CancelInviteResult.Success
        else CancelInviteResult.NotInvited

    /**
     * removePlayer returns null when the player was not a member.
     */
    override fun kick(playerId: UUID): KickResult =
        if (manager.removePlayer(this, playerId, kicked = true) != null) KickResult.Success
        else KickResult.NotInGroup

    override fun ban(player: McGameProfile): BanResult {
        // Only the owner is refused. A player who is not a member can still be banned by profile.
        if (owner?.id == player.id) return BanResult.Owner
        banned[player.id] = player
        // The ban is recorded first, then any invite is withdrawn and membership removed.
        // wasMember tells the event whether someone was actually removed from the group.
        removeInvite(player.id, accepted = false)
        val wasMember = manager.removePlayer(this, player.id, kicked = true) != null
        PlayerBannedFromGroupEvent.fire { it(this, player, wasMember) }
        return BanResult.Success
    }

    override fun unban(player: McGameProfile): UnbanResult {
        // Lifting a ban restores neither membership nor invites.
        if (banned.remove(player.id) == null) return UnbanResult.NotBanned
        PlayerUnbannedFromGroupEvent.fire { it(this, player) }
        return UnbanResult.Success
    }

    override fun transferOwnership(playerId: UUID): TransferResult {
        // Membership is checked before ownership, so a non-member gets NotInGroup.
        val target = members[playerId] ?: return TransferResult.NotInGroup
        if (owner?.id == playerId) return TransferResult.AlreadyOwner
        changeOwner(target)
        return TransferResult.Success
    }
}
