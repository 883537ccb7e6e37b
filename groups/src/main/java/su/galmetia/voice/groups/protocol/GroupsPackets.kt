package su.galmetia.voice.groups.protocol

/**
 * Maximum number of invite candidates.
 */
const val MAX_INVITE_CANDIDATES = 50

/**
 * Minimum query length for the invite candidate search.
 */
const val MIN_INVITE_QUERY_LENGTH = 2
