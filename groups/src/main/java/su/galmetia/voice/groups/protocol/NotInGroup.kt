/*
 * Singleton error with the serial name not_in_group, shared by the leave, kick, transfer and
 * invite-candidates result types.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("not_in_group")
public data object NotInGroup : ActionError, LeaveResult, KickResult, TransferResult, InviteCandidatesResult
