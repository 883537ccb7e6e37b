/*
 * Finds online players that a viewer may invite to a group, and limits how often each player may
 * search. checkRateLimit keeps a one-second counting window per player UUID in a concurrent map.
 * The UDP disconnect handler drops that entry, so a player who reconnects starts with a fresh
 * window. search takes the viewer's visible online players from the collector, then filters and
 * ranks them by how their name matches the trimmed query. It returns at most fifty invite
 * candidates, plus a flag saying whether more matched.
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
import su.galmetia.voice.groups.protocol.MIN_INVITE_QUERY_LENGTH
import su.galmetia.voice.groups.protocol.RateLimited
import su.galmetia.voice.groups.util.PlayerCollector

class InviteSearch(
    private val playerCollector: PlayerCollector,
    private val serverName: (VoicePlayer) -> String?,
) {
    /**
     * Keyed by player UUID. ConcurrentHashMap runs compute atomically per key, so concurrent
     * searches by one player cannot lose a count.
     */
    private val rateWindows: MutableMap<UUID, RateWindow> = ConcurrentHashMap()

    fun checkRateLimit(playerId: UUID): RateLimited? {
        val now = System.nanoTime()
        // Starts a new window with count 1 when there is none or when the current one is at least
        // a second old, and otherwise adds one to the count; the lambda never returns null, so the
        // result is non-null.
        val window = rateWindows.compute(playerId) { _, current ->
            current?.takeIf { now - it.start < RATE_WINDOW_NANOS }
                ?.copy(count = current.count + 1)
                ?: RateWindow(now, 1)
        }!!

        return if (window.count > MAX_SEARCHES_PER_WINDOW) {
            // Remaining window time, rounded up to whole milliseconds; e.g. a window started at t,
            // sixth call at t+0.4 s gives count 6 and ceilDiv(600000000, 1000000) = 600; calls
            // over the limit still raise the count but never extend the window.
            RateLimited(Math.ceilDiv(window.start + RATE_WINDOW_NANOS - now, 1_000_000L))
        } else {
            null
        }
    }

    fun search(
        viewer: VoicePlayer,
        group: GroupImpl,
        query: String,
    ): InviteCandidates {
        val search = query.trim()
        // Queries of two or more characters reach every visible player; shorter ones, including
        // the empty query, are narrowed below.
        val networkWide = search.length >= MIN_INVITE_QUERY_LENGTH
        val viewerId = viewer.instance.uuid
        val viewerServer = serverName(viewer)

        // Drops the viewer, current group members and players without voice chat.
        val candidates = playerCollector.getVisibleOnlinePlayers(viewer)
            .filter {
                it.instance.uuid != viewerId
                    && !group.playersById.containsKey(it.instance.uuid)
                    && it.hasVoiceChat()
            }

        // A null viewer server never counts as same server. Results are ranked by match kind in
        // enum order, then same-server first (false sorts before true), then by name ignoring
        // case; e.g. query "ab" orders Ab, Abby, Gabe.
        val matches = candidates.mapNotNull { player ->
            val sameServer = viewerServer != null && serverName(player) == viewerServer
            // Short queries only match players on the same server or already invited ones
            if (!networkWide && !sameServer && group.getInvite(player.instance.uuid) == null) {
                return@mapNotNull null
            }

            // Names that do not contain the query yield no match and are dropped.
            matchKind(player.instance.name, search)?.let { Match(player, it, sameServer) }
        }.sortedWith(
            compareBy<Match> { it.kind }
                .thenBy { !it.sameServer }
                .thenBy(String.CASE_INSENSITIVE_ORDER) { it.player.instance.name },
        )

        return InviteCandidates(
            matches.take(MAX_CANDIDATES).map { GroupPlayer(it.player.instance.gameProfile, true) },
            matches.size > MAX_CANDIDATES,
        )
    }

    private fun matchKind(name: String, search: String): MatchKind? {
        // An empty query rates every remaining name EXACT, so for it the short-query filter alone
        // decides the result.
        if (search.isEmpty() || name.equals(search, ignoreCase = true)) return MatchKind.EXACT
        if (name.startsWith(search, ignoreCase = true)) return MatchKind.PREFIX
        return if (name.contains(search, ignoreCase = true)) MatchKind.CONTAINS else null
    }

    @EventSubscribe
    fun onUdpDisconnected(event: UdpClientDisconnectedEvent) {
        // Forgets the player's rate window once their voice UDP connection closes.
        rateWindows.remove(event.connection.player.instance.uuid)
    }

    private data class RateWindow(val start: Long, val count: Int)

    private enum class MatchKind { EXACT, PREFIX, CONTAINS }

    private class Match(
        val player: VoicePlayer,
        val kind: MatchKind,
        val sameServer: Boolean,
    )

    private companion object {
        const val MAX_CANDIDATES = 50
        /**
         * One second in nanoseconds, compared against System.nanoTime differences.
         */
        const val RATE_WINDOW_NANOS = 1_000_000_000L
        const val MAX_SEARCHES_PER_WINDOW = 5
    }
}
