package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Outcome of deleting a group.
 */
@Serializable
@SerialName("delete_result")
sealed interface DeleteResult : ActionResult
