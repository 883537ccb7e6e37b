package su.galmetia.voice.groups.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of an invite candidate search.
 */
@Serializable
@SerialName("invite_candidates_result")
sealed interface InviteCandidatesResult
