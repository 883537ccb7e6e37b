/*
 * Singleton error with the serial name self, shared by the kick, ban and invite result types.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("self")
public data object Self : ActionError, KickResult, BanResult, InviteResult
