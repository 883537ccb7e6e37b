package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Outcome of inviting a player.
 */
@Serializable
@SerialName("invite_result")
sealed interface InviteResult : ActionResult
