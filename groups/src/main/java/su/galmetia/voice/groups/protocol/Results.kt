/*
 * Shared outcome singletons: each object implements every per-action result interface it can be
 * returned for, so one serial name such as "no_permission" encodes the same outcome for different
 * actions. Every outcome except Success and InviteCandidates also implements ActionError, which
 * client code treats as a refused action that changed nothing.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The action was applied.
 */
@Serializable
@SerialName("success")
data object Success : CreateResult, JoinResult, LeaveResult, KickResult, BanResult, UnbanResult,
  TransferResult, InviteResult, CancelInviteResult, DeclineInviteResult, DeleteResult, UpdateSettingsResult

/**
 * Unlike Success, this is also a possible result of an invite-candidate search.
 */
@Serializable
@SerialName("no_permission")
data object NoPermission : ActionError, CreateResult, JoinResult, LeaveResult, KickResult, BanResult,
  UnbanResult, TransferResult, InviteResult, CancelInviteResult, DeleteResult, UpdateSettingsResult,
  InviteCandidatesResult

/**
 * It is not a create or leave result, since those requests carry no group id.
 */
@Serializable
@SerialName("group_not_found")
data object GroupNotFound : ActionError, JoinResult, KickResult, BanResult, UnbanResult, TransferResult,
  InviteResult, CancelInviteResult, DeclineInviteResult, DeleteResult, UpdateSettingsResult

/**
 * Shared by join and invite: a target who is already a member cannot be invited.
 */
@Serializable
@SerialName("already_in_group")
data object AlreadyInGroup : ActionError, JoinResult, InviteResult

/**
 * Used for both join and invite, so a banned player can neither join nor be invited.
 */
@Serializable
@SerialName("banned")
data object Banned : ActionError, JoinResult, InviteResult

/**
 * Returned when a join to a protected group comes with no password; WrongPassword is returned when
 * one is given but does not match.
 */
@Serializable
@SerialName("password_required")
data object PasswordRequired : ActionError, JoinResult

@Serializable
@SerialName("wrong_password")
data object WrongPassword : ActionError, JoinResult

@Serializable
@SerialName("not_banned")
data object NotBanned : ActionError, UnbanResult

/**
 * The group name is shorter than [min] or longer than [max] characters.
 */
@Serializable
@SerialName("name_length_invalid")
data class NameLengthInvalid(val min: Int, val max: Int) : ActionError, CreateResult, UpdateSettingsResult

/**
 * Too many invite-candidate searches; retry after [retryAfterMs] milliseconds.
 */
@Serializable
@SerialName("rate_limited")
data class RateLimited(val retryAfterMs: Long) : ActionError, InviteCandidatesResult

/**
 * Players that may be invited, at most [MAX_INVITE_CANDIDATES]; [hasMore] when more matched.
 */
@Serializable
@SerialName("invite_candidates")
data class InviteCandidates(val players: List<GroupPlayer>, val hasMore: Boolean) : InviteCandidatesResult
