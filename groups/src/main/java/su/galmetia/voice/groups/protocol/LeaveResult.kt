/*
 * Sealed result type for leave actions, with the serial name leave_result; other objects in this
 * package implement it.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("leave_result")
public sealed interface LeaveResult : ActionResult
