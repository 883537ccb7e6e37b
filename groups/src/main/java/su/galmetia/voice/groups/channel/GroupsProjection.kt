/*
 * Turns server-side group data into the client-facing state for one viewer: the current group with
 * members and allowed actions, pending invites, browsable summaries and capability flags. Each
 * public method first collects the online players the viewer can see who have voice chat. Each
 * group is then wrapped in a Presence that decides, per profile, whether that player is reported
 * as online. The actions computed from tier and flag permissions decide which sensitive fields of
 * the details are filled: password, permission filter, banned list and sent invites.
 */
package su.galmetia.voice.groups.channel

import java.util.HashSet
import java.util.UUID

import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.group.GroupImpl
import su.galmetia.voice.groups.group.GroupsManager
import su.galmetia.voice.groups.protocol.GroupAction
import su.galmetia.voice.groups.protocol.GroupDetails
import su.galmetia.voice.groups.protocol.GroupInvite
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupSummary
import su.galmetia.voice.groups.protocol.GroupsCapabilities
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.JoinState
import su.galmetia.voice.groups.util.PlayerCollector
import su.galmetia.voice.groups.util.extend.hasAddonPermission
import su.galmetia.voice.groups.util.extend.hasFlagPermission
import su.galmetia.voice.groups.util.extend.hasTierPermission

/** Builds client-safe group state from resolved server-side relationships. */
class GroupsProjection(
    private val groupManager: GroupsManager,
    private val playerCollector: PlayerCollector,
    private val remoteInviteSearch: Boolean
) {
    /**
     * The visible set is built once and shared by the current group and every invite, so all parts
     * of one state use the same snapshot; a viewer in no group gets a null current.
     */
    fun state(viewer: VoicePlayer): GroupsState {
        val source = viewer.instance
        val visible = visiblePlayers(viewer)
        val config = groupManager.config
        return GroupsState(
            current = groupManager.groupByPlayer[source.uuid]?.let { group ->
                details(group, viewer, Presence(group, visible))
            },
            invites = groupManager.getPlayerInvites(source.uuid).mapNotNull { invite ->
                val group = groupManager.groupsById[invite.groupId] ?: return@mapNotNull null
                // Invites whose group id is missing from groupsById were skipped just above; the
                // inviter is resolved through that group's Presence, so an inviter who is not a
                // member shows online only if the viewer can see them.
                val presence = Presence(group, visible)
                GroupInvite(invite.id, summary(group, viewer, presence), presence.player(invite.inviter))
            },
            capabilities = GroupsCapabilities(
                canCreate = source hasAddonPermission "create",
                canBrowse = source hasAddonPermission "browse",
                canLeave = source hasAddonPermission "leave",
                minNameLength = config.minimumNameLength,
                maxNameLength = config.maximumNameLength,
                canRemoteInviteSearch = remoteInviteSearch
            )
        )
    }

    fun browse(viewer: VoicePlayer): List<GroupSummary> {
        val source = viewer.instance
        // Without the base browse permission the list is empty, even if browse.all is held.
        if (!source.hasAddonPermission("browse")) return emptyList()
        // browse.all or browse.* skips the per-group hasPermission filter; otherwise only groups
        // that accept the viewer are listed.
        val browseAll = source.hasAddonPermission("browse.all") || source.hasAddonPermission("browse.*")
        val visible = visiblePlayers(viewer)
        // Sorted by visible online count descending, then by lowercased name, e.g. counts 3, 1, 1
        // named "c", "b", "A" come out as c, A, b.
        return groupManager.groupsById.values
            .filter { browseAll || it.hasPermission(source) }
            .map { summary(it, viewer, Presence(it, visible)) }
            .sortedWith(compareByDescending<GroupSummary> { it.onlineCount }.thenBy { it.name.lowercase() })
    }

    fun actions(group: GroupImpl, viewer: VoicePlayer): Set<GroupAction> {
        val source = viewer.instance
        val isOwner = group.isOwner(viewer)
        // Non-owners are checked against the "all" tier by default, but invite uses "member"
        // instead.
        val canSet = tier(source, isOwner, "set")
        return buildSet {
            if (tier(source, isOwner, "invite", othersTier = "member")) add(GroupAction.INVITE)
            if (tier(source, isOwner, "kick")) add(GroupAction.KICK)
            // Ban and unban are always granted together.
            if (tier(source, isOwner, "ban")) { add(GroupAction.BAN); add(GroupAction.UNBAN) }
            if (tier(source, isOwner, "transfer")) add(GroupAction.TRANSFER)
            if (tier(source, isOwner, "delete")) add(GroupAction.DELETE)
            // Each setter action needs both the set tier and its own flag permission.
            if (canSet && source hasFlagPermission "name") add(GroupAction.SET_NAME)
            if (canSet && source hasFlagPermission "password") add(GroupAction.SET_PASSWORD)
            if (canSet && source hasFlagPermission "permissions") add(GroupAction.SET_PERMISSIONS)
            if (canSet && source hasFlagPermission "persistent") add(GroupAction.SET_PERSISTENT)
        }
    }

    private fun details(group: GroupImpl, viewer: VoicePlayer, presence: Presence): GroupDetails {
        // The action set decides which fields below are filled; password is null both when it is
        // hidden and when the group has none.
        val actions = actions(group, viewer)
        return GroupDetails(
            summary = summary(group, viewer, presence),
            members = group.players.map(presence::player),
            actions = actions,
            password = group.password.takeIf { GroupAction.SET_PASSWORD in actions },
            permissions = group.permissionsFilter.toSet().takeIf { GroupAction.SET_PERMISSIONS in actions },
            banned = if (GroupAction.UNBAN in actions) group.bannedPlayers.map(presence::player) else null,
            sentInvites = if (GroupAction.INVITE in actions) group.invites.map { presence.player(it.target) } else null
        )
    }

    /**
     * onlineCount counts only online members the viewer can see with voice chat, while totalCount
     * is every member, so the two can differ even when all members are online.
     */
    private fun summary(group: GroupImpl, viewer: VoicePlayer, presence: Presence) = GroupSummary(
        id = group.id,
        name = group.name,
        owner = group.owner?.let(presence::player),
        hasPassword = group.password != null,
        persistent = group.persistent,
        hasPermissions = group.permissionsFilter.isNotEmpty(),
        onlineCount = presence.onlineMembers.size,
        totalCount = group.playerCount,
        joinState = joinState(group, viewer)
    )

    /**
     * The order matters: join.* bypasses bans and passwords, a ban outranks missing permissions,
     * join.all skips the group filter, and a pending invite waives the password.
     */
    private fun joinState(group: GroupImpl, viewer: VoicePlayer): JoinState {
        val source = viewer.instance
        return when {
            source hasAddonPermission "join.*" -> JoinState.JOINABLE
            group.isBanned(source.uuid) -> JoinState.BANNED
            !(source hasAddonPermission "join") -> JoinState.NO_PERMISSION
            !(source hasAddonPermission "join.all") && !group.hasPermission(source) -> JoinState.NO_PERMISSION
            group.password != null && group.getInvite(source.uuid) == null -> JoinState.PASSWORD
            else -> JoinState.JOINABLE
        }
    }

    /** Online players visible to the viewer that have voice chat installed. */
    private fun visiblePlayers(viewer: VoicePlayer): Set<UUID> =
        playerCollector.getVisibleOnlinePlayers(viewer).filter(VoicePlayer::hasVoiceChat)
            .mapTo(HashSet()) { it.instance.uuid }

    private fun tier(source: McPlayer, isOwner: Boolean, permission: String, othersTier: String = "all") =
        source.hasTierPermission(permission, isOwner, othersTier)

    /**
     * Members are reported online only if they are in onlineMembers; anyone else is online only if
     * they are in the viewer's visible set, so in both cases players the viewer cannot see appear
     * offline.
     */
    private class Presence(private val group: GroupImpl, private val visible: Set<UUID>) {
        // Online group members that the viewer can see.
        val onlineMembers = group.onlinePlayers.mapNotNullTo(HashSet()) { player ->
            player.instance.uuid.takeIf(visible::contains)
        }

        fun player(profile: McGameProfile) = GroupPlayer(
            profile,
            if (profile.id in group.playersById) profile.id in onlineMembers
            else profile.id in visible
        )
    }
}
