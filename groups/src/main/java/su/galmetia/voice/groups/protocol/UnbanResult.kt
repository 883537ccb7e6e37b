/*
 * Sealed result type for unban actions, with the serial name unban_result, extending ActionResult.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("unban_result")
public sealed interface UnbanResult : ActionResult
