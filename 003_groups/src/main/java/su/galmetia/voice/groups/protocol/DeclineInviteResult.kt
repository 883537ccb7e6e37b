package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Outcome of declining an invite.
 */
@Serializable
@SerialName("decline_invite_result")
sealed interface DeclineInviteResult : ActionResult
