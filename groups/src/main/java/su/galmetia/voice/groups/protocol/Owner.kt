/*
 * Singleton error with the serial name owner, shared by the ban and transfer result types.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("owner")
public data object Owner : ActionError, BanResult, TransferResult
