package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Implementers must sit in this package and module, like other results.
 */
@Serializable
@SerialName("unban_result")
public sealed interface UnbanResult : ActionResult
