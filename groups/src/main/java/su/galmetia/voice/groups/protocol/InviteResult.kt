package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of inviting a player.
 */
@Serializable
@SerialName("invite_result")
sealed interface InviteResult : ActionResult
