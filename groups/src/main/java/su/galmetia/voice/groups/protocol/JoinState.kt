package su.galmetia.voice.groups.protocol

import kotlinx.serialization.Serializable

/**
 * Whether a player may join a given group.
 */
@Serializable
enum class JoinState {
  /** Free to join. */
  JOINABLE,

  /** A correct password is required. */
  PASSWORD,

  /** The player lacks permission to join. */
  NO_PERMISSION,

  /** The player is banned from the group. */
  BANNED,
}
