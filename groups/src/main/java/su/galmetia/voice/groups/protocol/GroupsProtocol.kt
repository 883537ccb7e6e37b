package su.galmetia.voice.groups.protocol

/**
 * Channel key of the groups addon.
 */
const val CHANNEL_KEY = "pv_addon_groups:channel"

/**
 * Wire-format version of the groups channel.
 */
const val PROTOCOL_VERSION = 1

/**
 * Oldest peer protocol version this build accepts.
 */
const val MIN_PROTOCOL_VERSION = 1

/**
 * Whether a peer advertising [theirVersion] / [theirMinVersion]
 * is wire-compatible with this build.
 */
fun isProtocolCompatible(theirVersion: Int, theirMinVersion: Int): Boolean =
  theirVersion >= MIN_PROTOCOL_VERSION && theirMinVersion <= PROTOCOL_VERSION
