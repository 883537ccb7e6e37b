package su.galmetia.voice.groups.client.service

/**
 * Whether the groups addon can be used on the connected server, as the handshake found it.
 */
enum class GroupsStatus {
    AVAILABLE,
    /** The server side answers an older protocol, or has a groups source line but did not answer. */
    SERVER_OUTDATED,
    /** The server accepts only newer clients. */
    CLIENT_OUTDATED,
    /** No groups addon on the server, or not connected. */
    UNAVAILABLE,
}
