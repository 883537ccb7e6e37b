package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of creating a group.
 */
@Serializable
@SerialName("create_result")
sealed interface CreateResult : ActionResult
