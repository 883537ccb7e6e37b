/*
 * Records the ids of players who completed a compatible groups-protocol handshake, and contains
 * tells whether a player is in that set. A handshake adds or removes the player's id depending on
 * version compatibility and replies with the server's version range either way. A UDP disconnect
 * removes the id, so a reconnecting player starts without a session.
 */
package su.galmetia.voice.groups.channel

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.api.event.EventPriority
import su.galmetia.voice.api.event.EventSubscribe
import su.galmetia.voice.api.server.event.connection.UdpClientDisconnectedEvent
import su.galmetia.voice.groups.logging.ADDON_LOGGER
import su.galmetia.voice.groups.protocol.HandshakeRequest
import su.galmetia.voice.groups.protocol.HandshakeResponse
import su.galmetia.voice.groups.protocol.MIN_PROTOCOL_VERSION
import su.galmetia.voice.groups.protocol.PROTOCOL_VERSION
import su.galmetia.voice.groups.protocol.isProtocolCompatible

/** Tracks only players that explicitly handshook in the current UDP connection. */
class GroupsSessionManager {
    /**
     * A concurrent key set, so handshakes and disconnect events can update it from different
     * threads.
     */
    private val sessions = ConcurrentHashMap.newKeySet<UUID>()

    fun contains(playerId: UUID): Boolean = playerId in sessions

    fun handshake(player: McPlayer, request: HandshakeRequest): HandshakeResponse {
        val compatible = isProtocolCompatible(
            request.protocolVersion,
            request.minProtocolVersion
        )
        // Repeating a compatible handshake is harmless because the set ignores duplicates.
        if (compatible) sessions.add(player.uuid) else {
            // An incompatible handshake drops any existing session.
            sessions.remove(player.uuid)
            ADDON_LOGGER.debug(
                "Incompatible client protocol from {}: client {}..{}, server {}..{}",
                player.name,
                request.minProtocolVersion,
                request.protocolVersion,
                MIN_PROTOCOL_VERSION,
                PROTOCOL_VERSION
            )
        }
        // The server's range is sent whether or not the client matched, so the client receives it
        // in both cases.
        return HandshakeResponse(
            protocolVersion = PROTOCOL_VERSION,
            minProtocolVersion = MIN_PROTOCOL_VERSION
        )
    }

    /**
     * Runs at LOWEST priority.
     */
    @EventSubscribe(priority = EventPriority.LOWEST)
    fun onUdpDisconnected(event: UdpClientDisconnectedEvent) {
        sessions.remove(event.connection.player.instance.uuid)
    }
}
