package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of joining a group.
 */
@Serializable
@SerialName("join_result")
sealed interface JoinResult : ActionResult
