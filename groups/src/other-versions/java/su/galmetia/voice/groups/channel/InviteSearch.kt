/*
 * Finds players a group member may invite by name, and throttles how often each player may search.
 * search keeps visible online players who use voice chat and are neither the viewer nor group
 * members. Short queries are limited to same-server or already-invited players, then results are
 * ranked and capped. checkRateLimit keeps a per-player fixed window in a concurrent map, which the
 * UDP disconnect handler clears. search does not consult that limit itself.
 */
package su.galmetia.voice.groups.channel

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import su.galmetia.voice.api.event.EventSubscribe
import su.galmetia.voice.api.server.event.connection.UdpClientDisconnectedEvent
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.group.GroupImpl
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.InviteCandidates
import su.galmetia.voice.groups.protocol.MAX_INVITE_CANDIDATES
import su.galmetia.voice.groups.protocol.MIN_INVITE_QUERY_LENGTH
import su.galmetia.voice.groups.protocol.RateLimited
import su.galmetia.voice.groups.util.PlayerCollector

internal class InviteSearch(
    private val playerCollector: PlayerCollector,
    private val serverName: (VoicePlayer) -> String?,
) {
    private val rateWindows: MutableMap<UUID, RateWindow> = ConcurrentHashMap()

    fun checkRateLimit(playerId: UUID): RateLimited? {
        val now = System.nanoTime()
        // compute runs atomically per key, so two concurrent searches by one player cannot lose a
        // count; a window at least one second old restarts at count 1.
        val window = rateWindows.compute(playerId) { _, current ->
            if (current == null || now - current.start >= RATE_WINDOW_NANOS) {
                RateWindow(start = now, count = 1)
            } else {
                current.copy(count = current.count + 1)
            }
        }!!
        // The first five searches in a window pass; the sixth gets count 6 and is refused.
        if (window.count <= MAX_SEARCHES_PER_WINDOW) return null
        // The retry delay is in milliseconds, rounded up: a window that started 400 ms ago leaves
        // 600,000,000 ns, which gives 600.
        return RateLimited(
            Math.ceilDiv(window.start + RATE_WINDOW_NANOS - now, 1_000_000L)
        )
    }

    fun search(viewer: VoicePlayer, group: GroupImpl, query: String): InviteCandidates {
        val search = query.trim()
        // Fewer than two characters don't search the whole network
        val networkWide = search.length >= MIN_INVITE_QUERY_LENGTH
        val viewerId = viewer.instance.uuid
        val viewerServer = serverName(viewer)

        val candidates = playerCollector.getVisibleOnlinePlayers(viewer).filter {
            val instance = it.instance
            // An already active member needs no invite at all,
            // and a player without voice chat can never be invited
            instance.uuid != viewerId && instance.uuid !in group.playersById && it.hasVoiceChat()
        }

        val matches = candidates.mapNotNull { player ->
            val name = player.instance.name
            // A viewer whose server name is null is never treated as sharing a server with anyone.
            val sameServer = viewerServer != null && serverName(player) == viewerServer
            // Short queries only reach players on this server
            // or players already invited to the group
            if (!networkWide && !sameServer && group.getInvite(player.instance.uuid) == null) {
                return@mapNotNull null
            }
            // matchKind returns null for names that don't match, and mapNotNull drops them.
            matchKind(name, search)?.let { Match(player, it, sameServer) }
        }.sortedWith(
            compareBy<Match> { it.kind }
                .thenBy { !it.sameServer } // same-server ranks first within the kind
                .thenBy(String.CASE_INSENSITIVE_ORDER) { it.player.instance.name }
        )

        return InviteCandidates(
            players = matches.take(MAX_INVITE_CANDIDATES).map {
                GroupPlayer(
                    gameProfile = it.player.instance.gameProfile,
                    inviteable = true,
                )
            },
            hasMore = matches.size > MAX_INVITE_CANDIDATES,
        )
    }

    @EventSubscribe
    fun onUdpDisconnected(event: UdpClientDisconnectedEvent) {
        // Dropping the window on disconnect stops the map from growing with departed players; a
        // reconnect starts a fresh window.
        rateWindows.remove(event.connection.player.instance.uuid)
    }

    private fun matchKind(name: String, query: String): MatchKind? = when {
        // Empty query lists everyone without scanning the names
        query.isEmpty() -> MatchKind.EXACT
        // An exact name also starts with and contains the query, so this check must come first to
        // earn the best kind.
        name.equals(query, ignoreCase = true) -> MatchKind.EXACT
        name.startsWith(query, ignoreCase = true) -> MatchKind.PREFIX
        name.contains(query, ignoreCase = true) -> MatchKind.CONTAINS
        else -> null
    }

    /**
     * Better matches rank first; within a kind, players from the
     * searcher's own server rank first, then alphabetical order.
     */
    private enum class MatchKind { EXACT, PREFIX, CONTAINS }

    private class Match(
        val player: VoicePlayer,
        val kind: MatchKind,
        val sameServer: Boolean,
    )

    /**
     * A data class, so copy can build each new count; compute replaces the entry rather than
     * mutating it.
     */
    private data class RateWindow(
        val start: Long,
        val count: Int,
    )

    private companion object {
        const val MAX_SEARCHES_PER_WINDOW = 5

        /**
         * One second in nanoseconds, compared against differences of System.nanoTime.
         */
        const val RATE_WINDOW_NANOS: Long = 1_000_000_000
    }
}
