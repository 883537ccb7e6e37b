package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Sealed, so a when over kick outcomes needs no else branch.
 */
@Serializable
@SerialName("kick_result")
public sealed interface KickResult : ActionResult
