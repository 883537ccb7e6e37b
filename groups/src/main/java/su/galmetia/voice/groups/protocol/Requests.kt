/*
 * Declares the client's request messages for the groups channel, plus the two plain response
 * types. Each SerialName is the type tag that kotlinx.serialization writes for polymorphic
 * messages. The file-level UseSerializers makes every UUID field use UuidSerializer's string form.
 * Requests that target a player in a group carry both ids, while LeaveRequest and CreateRequest
 * carry no group id at all.
 */
@file:UseSerializers(UuidSerializer::class)

package su.galmetia.voice.groups.protocol

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/**
 * First request of a session: the client's protocol range.
 */
@Serializable
@SerialName("handshake_request")
data class HandshakeRequest(val protocolVersion: Int, val minProtocolVersion: Int) : ChannelRequest

/**
 * The server's protocol range: [minProtocolVersion] is the oldest client protocol it accepts.
 */
@Serializable
@SerialName("handshake_response")
data class HandshakeResponse(val protocolVersion: Int, val minProtocolVersion: Int)

/** Answered with [GroupsState]. */
@Serializable
@SerialName("state_request")
data object StateRequest : ChannelRequest

/** Answered with [BrowseResponse]. */
@Serializable
@SerialName("browse_request")
data object BrowseRequest : ChannelRequest

/**
 * This is not a ChannelRequest; it answers BrowseRequest with one summary per listed group.
 */
@Serializable
@SerialName("browse_response")
data class BrowseResponse(val groups: List<GroupSummary>)

/**
 * The query is matched against player names by the invite search, and the answer is an
 * invite-candidates result.
 */
@Serializable
@SerialName("invite_candidates_request")
data class InviteCandidatesRequest(val query: String) : ChannelRequest

/**
 * Carries no fields, so the request cannot choose a name or any setting.
 */
@Serializable
@SerialName("create_request")
data object CreateRequest : ChannelRequest

/**
 * The password defaults to null, so a decoded message without that field asks to join without a
 * password.
 */
@Serializable
@SerialName("join_request")
data class JoinRequest(val groupId: UUID, val password: String? = null) : ChannelRequest

/**
 * Names no group; GroupsManager.leave acts on the sender's current group.
 */
@Serializable
@SerialName("leave_request")
data object LeaveRequest : ChannelRequest

@Serializable
@SerialName("kick_request")
data class KickRequest(val groupId: UUID, val playerId: UUID) : ChannelRequest

@Serializable
@SerialName("ban_request")
data class BanRequest(val groupId: UUID, val playerId: UUID) : ChannelRequest

@Serializable
@SerialName("unban_request")
data class UnbanRequest(val groupId: UUID, val playerId: UUID) : ChannelRequest

@Serializable
@SerialName("transfer_request")
data class TransferRequest(val groupId: UUID, val playerId: UUID) : ChannelRequest

@Serializable
@SerialName("invite_request")
data class InviteRequest(val groupId: UUID, val playerId: UUID) : ChannelRequest

@Serializable
@SerialName("cancel_invite_request")
data class CancelInviteRequest(val groupId: UUID, val playerId: UUID) : ChannelRequest

/**
 * Identified by the invite's own id, as in GroupInvite.id, not by group and player.
 */
@Serializable
@SerialName("decline_invite_request")
data class DeclineInviteRequest(val inviteId: UUID) : ChannelRequest

@Serializable
@SerialName("delete_request")
data class DeleteRequest(val groupId: UUID) : ChannelRequest

/**
 * A null field leaves that setting unchanged; an empty password or permission set clears it.
 */
@Serializable
@SerialName("update_settings_request")
data class UpdateSettingsRequest(
  val groupId: UUID,
  val name: String? = null,
  val password: String? = null,
  val permissions: Set<String>? = null,
  val persistent: Boolean? = null,
) : ChannelRequest
