/*
 * Runs the invite-candidate search on a PlasmoVoiceProxy, with the proxy addon loaded by hand and
 * unloaded in finally so that a failing assertion still unloads it. Players connect on named
 * servers and complete the handshake, then alice searches by name and the test checks the result
 * order, the one-letter limit and the rate limit.
 */
package su.galmetia.voice.groups

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import su.galmetia.voice.api.proxy.PlasmoVoiceProxy
import su.galmetia.voice.groups.protocol.HandshakeRequest
import su.galmetia.voice.groups.protocol.HandshakeResponse
import su.galmetia.voice.groups.protocol.InviteCandidates
import su.galmetia.voice.groups.protocol.InviteCandidatesRequest
import su.galmetia.voice.groups.protocol.InviteCandidatesResult
import su.galmetia.voice.groups.protocol.NotInGroup
import su.galmetia.voice.groups.protocol.RateLimited
import su.galmetia.voice.groups.proxy.ProxyGroupsAddon

/** Invite-candidate search on the proxy: server-aware ranking, short queries, rate limit. */
class ProxySearchTest {
    @Test
    fun `candidates rank by match then same server, and a sixth search in a second is limited`() {
        val proxy = PlasmoVoiceProxy()
        val addon = ProxyGroupsAddon()
        PlasmoVoiceProxy.getAddonsLoader().load(addon)
        try {
            // Each client completes the handshake as soon as it connects.
            fun client(name: String, server: String) = Client(proxy, proxy.connect(name, server)).also {
                it.request(HandshakeRequest(1, 1), HandshakeRequest.serializer(), HandshakeResponse.serializer())
            }
            val alice = client("alice", "lobby")
            client("bobby", "survival")
            client("bob", "lobby")
            client("abbot", "lobby")
            client("robert", "survival")
            fun search(query: String) = alice.request(InviteCandidatesRequest(query), InviteCandidatesRequest.serializer(), InviteCandidatesResult.serializer())

            // A search before alice is in a group returns NotInGroup.
            assertEquals(NotInGroup, search("bo"))
            alice.create()
            // robert has no "bo" and is left out; bob and bobby start with it, bob first as he is
            // on alice's server, and abbot only contains it.
            assertEquals(listOf("bob", "bobby", "abbot"), (search("bo") as InviteCandidates).players.map { it.name })
            // a one-letter query reaches only this server's players
            assertEquals(listOf("bob", "abbot"), (search("b") as InviteCandidates).players.map { it.name })
            search("b")
            search("b")
            // The three earlier searches plus these two make five, so the sixth within the second
            // is RateLimited.
            assertTrue(search("b") is RateLimited)
        } finally {
            PlasmoVoiceProxy.getAddonsLoader().unload(addon)
        }
    }
}
