package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of deleting a group.
 */
@Serializable
@SerialName("delete_result")
sealed interface DeleteResult : ActionResult
