package su.galmetia.voice.groups.group

/**
 * Addon settings: the bounds of a group name's length.
 */
data class GroupsConfig(
    val minimumNameLength: Int = 3,
    val maximumNameLength: Int = 32,
)
