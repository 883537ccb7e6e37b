package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * "owner" is the wire discriminator; renaming it breaks decoding of old messages.
 */
@Serializable
@SerialName("owner")
public data object Owner : ActionError, BanResult, TransferResult
