/*
 * Sealed result type for transfer actions, with the serial name transfer_result; other objects in
 * this package implement it.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("transfer_result")
public sealed interface TransferResult : ActionResult
