package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Outcome of joining a group.
 */
@Serializable
@SerialName("join_result")
sealed interface JoinResult : ActionResult
