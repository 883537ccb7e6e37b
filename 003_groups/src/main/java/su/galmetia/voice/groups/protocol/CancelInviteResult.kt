package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Outcome of cancelling an invite.
 */
@Serializable
@SerialName("cancel_invite_result")
sealed interface CancelInviteResult : ActionResult
