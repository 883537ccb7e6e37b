package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of declining an invite.
 */
@Serializable
@SerialName("decline_invite_result")
sealed interface DeclineInviteResult : ActionResult
