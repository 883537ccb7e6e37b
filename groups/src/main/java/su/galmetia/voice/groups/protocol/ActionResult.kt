package su.galmetia.voice.groups.protocol

import kotlinx.serialization.Serializable

/**
 * Outcome of a group action requested over the channel.
 */
@Serializable
sealed interface ActionResult

/**
 * An outcome that refuses the action; nothing was changed.
 */
@Serializable
sealed interface ActionError : ActionResult
