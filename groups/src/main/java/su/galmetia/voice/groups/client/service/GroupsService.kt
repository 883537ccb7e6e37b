/*
 * Describes the client's view of voice groups. Read-only properties give the connection status,
 * the local player, the current state (which may be null) and the voice players. Suspend calls
 * each send one request and return a typed result. Listeners take a GroupsState argument, so
 * callers can react to state without calling fetchState themselves.
 */
package su.galmetia.voice.groups.client.service

import java.util.UUID
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.CancelInviteResult
import su.galmetia.voice.groups.protocol.CreateResult
import su.galmetia.voice.groups.protocol.DeclineInviteResult
import su.galmetia.voice.groups.protocol.DeleteResult
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupSummary
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.InviteCandidatesResult
import su.galmetia.voice.groups.protocol.InviteResult
import su.galmetia.voice.groups.protocol.JoinResult
import su.galmetia.voice.groups.protocol.KickResult
import su.galmetia.voice.groups.protocol.LeaveResult
import su.galmetia.voice.groups.protocol.TransferResult
import su.galmetia.voice.groups.protocol.UnbanResult
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.UpdateSettingsResult

interface GroupsService {
    val status: GroupsStatus
    val self: GroupPlayer
    val state: GroupsState?
    val voicePlayers: List<GroupPlayer>

    fun addListener(listener: (GroupsState) -> Unit)
    /**
     * Kotlin lambdas have no structural equality, so pass the very instance given to addListener;
     * a new lambda with the same body is a different object and will not match it.
     */
    fun removeListener(listener: (GroupsState) -> Unit)

    /**
     * Every request suspends until the server answers; a request with no answer throws once it
     * times out, so callers must handle a failure rather than assume success.
     */
    suspend fun fetchState(): GroupsState?
    suspend fun browse(): List<GroupSummary>
    suspend fun inviteCandidates(query: String): InviteCandidatesResult
    suspend fun create(): CreateResult
    /**
     * password defaults to null, so a group without one can be joined by passing only its id.
     */
    suspend fun join(groupId: UUID, password: String? = null): JoinResult
    suspend fun leave(): LeaveResult
    suspend fun kick(groupId: UUID, playerId: UUID): KickResult
    suspend fun ban(groupId: UUID, playerId: UUID): BanResult
    suspend fun unban(groupId: UUID, playerId: UUID): UnbanResult
    suspend fun transfer(groupId: UUID, playerId: UUID): TransferResult
    suspend fun invite(groupId: UUID, playerId: UUID): InviteResult
    suspend fun cancelInvite(groupId: UUID, playerId: UUID): CancelInviteResult
    /**
     * Takes the invite's own id rather than a group and player pair.
     */
    suspend fun declineInvite(inviteId: UUID): DeclineInviteResult
    suspend fun delete(groupId: UUID): DeleteResult
    suspend fun updateSettings(request: UpdateSettingsRequest): UpdateSettingsResult
}
