package su.galmetia.voice.groups.protocol

import su.galmetia.voice.libs.kotlinx.serialization.SerialName
import su.galmetia.voice.libs.kotlinx.serialization.Serializable

/**
 * Result of an invite candidate search.
 */
@Serializable
@SerialName("invite_candidates_result")
sealed interface InviteCandidatesResult
