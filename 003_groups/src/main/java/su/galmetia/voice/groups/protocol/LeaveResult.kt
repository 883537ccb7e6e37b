package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Only types in this package and module can implement this interface.
 */
@Serializable
@SerialName("leave_result")
public sealed interface LeaveResult : ActionResult
