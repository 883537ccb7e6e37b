/*
 * Sealed result type for kick actions, with the serial name kick_result; other objects in this
 * package implement it.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("kick_result")
public sealed interface KickResult : ActionResult
