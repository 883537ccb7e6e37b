package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of cancelling an invite.
 */
@Serializable
@SerialName("cancel_invite_result")
sealed interface CancelInviteResult : ActionResult
