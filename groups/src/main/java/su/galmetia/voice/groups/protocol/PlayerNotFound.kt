/*
 * Singleton error with the serial name player_not_found, shared by the ban, invite and
 * cancel-invite result types.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("player_not_found")
public data object PlayerNotFound : ActionError, BanResult, InviteResult, CancelInviteResult
