/*
 * Serializable enum of group actions; peers decode it from this definition, so renaming or
 * reordering constants affects compatibility.
 */
package su.galmetia.voice.groups.protocol

import kotlinx.serialization.Serializable

/**
 * Group management actions.
 */
@Serializable
enum class GroupAction {
  INVITE,
  KICK,
  BAN,
  UNBAN,
  TRANSFER,
  DELETE,
  SET_NAME,
  SET_PASSWORD,
  SET_PERMISSIONS,
  SET_PERSISTENT,
}
