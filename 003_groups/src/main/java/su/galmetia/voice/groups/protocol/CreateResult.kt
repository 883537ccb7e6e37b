package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Outcome of creating a group.
 */
@Serializable
@SerialName("create_result")
sealed interface CreateResult : ActionResult
