/*
 * One sealed interface per group operation lists the outcomes that operation can report. Because
 * each interface is sealed, a `when` over it can be exhaustive. Only the Success cases of create,
 * join and leave carry the affected Group. The two NameLengthInvalid cases carry the min and max
 * allowed length. All other outcomes are data objects with no fields. The channel code in this
 * document imports same-named result types from the protocol package, not these.
 */
package su.galmetia.voice.groups.api.result

import su.galmetia.voice.groups.api.Group

sealed interface CreateResult {
    data class Success(val group: Group) : CreateResult
    /**
     * Carries the allowed bounds so a caller can report the range without knowing the configured
     * limits.
     */
    data class NameLengthInvalid(val min: Int, val max: Int) : CreateResult
}

sealed interface JoinResult {
    data class Success(val group: Group) : JoinResult
    data object AlreadyInGroup : JoinResult
    data object Banned : JoinResult
    data object PasswordRequired : JoinResult
    data object WrongPassword : JoinResult
    data object NoPermission : JoinResult
}

sealed interface LeaveResult {
    data class Success(val group: Group) : LeaveResult
    data object NotInGroup : LeaveResult
}

sealed interface KickResult {
    data object Success : KickResult
    data object NotInGroup : KickResult
}

sealed interface BanResult {
    data object Success : BanResult
    data object Owner : BanResult
}

sealed interface UnbanResult {
    data object Success : UnbanResult
    data object NotBanned : UnbanResult
}

sealed interface TransferResult {
    data object Success : TransferResult
    data object NotInGroup : TransferResult
    data object AlreadyOwner : TransferResult
}

sealed interface InviteResult {
    data object Success : InviteResult
    data object AlreadyInGroup : InviteResult
    data object Banned : InviteResult
    data object Self : InviteResult
}

sealed interface CancelInviteResult {
    data object Success : CancelInviteResult
    data object NotInvited : CancelInviteResult
}

sealed interface DeclineInviteResult {
    data object Success : DeclineInviteResult
    data object NotFound : DeclineInviteResult
}

/**
 * Kept apart from CreateResult, so its NameLengthInvalid is a distinct type even though it has the
 * same shape.
 */
sealed interface SetNameResult {
    data object Success : SetNameResult
    data object IdenticalValue : SetNameResult
    /**
     * Same fields as CreateResult.NameLengthInvalid; a caller must match each one separately.
     */
    data class NameLengthInvalid(val min: Int, val max: Int) : SetNameResult
}

sealed interface SetPasswordResult {
    data object Success : SetPasswordResult
    data object IdenticalValue : SetPasswordResult
}

sealed interface SetPermissionsResult {
    data object Success : SetPermissionsResult
    data object IdenticalValue : SetPermissionsResult
}

sealed interface SetPersistentResult {
    data object Success : SetPersistentResult
    data object IdenticalValue : SetPersistentResult
}
