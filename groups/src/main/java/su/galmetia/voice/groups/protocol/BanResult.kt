package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of banning a player.
 */
@Serializable
@SerialName("ban_result")
sealed interface BanResult : ActionResult
