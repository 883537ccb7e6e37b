/*
 * Declares a voice group as read-only views plus mutating operations that each return their own
 * result type. Members are kept as game profiles, so members who are offline still count, while
 * onlinePlayers yields the connected ones as voice players.
 */
package su.galmetia.voice.groups.api

import java.util.UUID
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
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

/**
 * A voice group: members (online or not), an owner, settings, invites and bans.
 */
interface Group {
    val id: UUID
    val name: String
    /**
     * Nullable, so a group may have no owner.
     */
    val owner: McGameProfile?
    val password: String?
    val persistent: Boolean
    /** Permissions of which a joining player must hold one; empty lets everyone join. */
    val permissionsFilter: Set<String>
    val players: Collection<McGameProfile>
    /**
     * The members keyed by their UUID.
     */
    val playersById: Map<UUID, McGameProfile>
    val playerCount: Int
    val onlinePlayers: Collection<VoicePlayer>
    val invites: Collection<Invite>
    val bannedPlayers: Collection<McGameProfile>

    fun isOwner(player: VoicePlayer): Boolean
    fun isBanned(playerId: UUID): Boolean
    fun getInvite(playerId: UUID): Invite?
    fun hasPermission(source: McCommandSource): Boolean

    fun setName(name: String): SetNameResult
    fun setPassword(password: String?): SetPasswordResult
    /**
     * Accepts null, while permissionsFilter itself is never null.
     */
    fun setPermissions(permissions: Set<String>?): SetPermissionsResult
    fun setPersistent(persistent: Boolean): SetPersistentResult
    /**
     * Both inviter and target are online voice players, whereas cancelInvite and kick take only an
     * id, so they also cover players who are not connected.
     */
    fun invite(inviter: VoicePlayer, target: VoicePlayer): InviteResult
    fun cancelInvite(playerId: UUID): CancelInviteResult
    fun kick(playerId: UUID): KickResult
    /**
     * Ban and unban take a game profile, so a player who is not online can be banned.
     */
    fun ban(player: McGameProfile): BanResult
    fun unban(player: McGameProfile): UnbanResult
    fun transferOwnership(playerId: UUID): TransferResult
}

/** A pending invite of [target] into the group [groupId], sent by [inviter]. */
data class Invite(
    val id: UUID,
    val groupId: UUID,
    val inviter: McGameProfile,
    val target: McGameProfile,
)
