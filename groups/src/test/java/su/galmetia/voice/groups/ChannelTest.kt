/*
 * Exercises the groups channel against a PaperHost: clients perform a handshake, create and join
 * groups, and the tests assert on the state, browse and push messages they receive. Each test
 * builds its clients from the shared host field, and stop() after each test tears that host down.
 * Requests go through Client.request with explicit request and response serializers. Pushes
 * collect in a per-client list that tests clear or inspect to see which state updates a client
 * got.
 */
package su.galmetia.voice.groups

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import su.galmetia.voice.groups.protocol.BrowseRequest
import su.galmetia.voice.groups.protocol.BrowseResponse
import su.galmetia.voice.groups.protocol.HandshakeRequest
import su.galmetia.voice.groups.protocol.HandshakeResponse
import su.galmetia.voice.groups.protocol.JoinState
import su.galmetia.voice.groups.protocol.Success

/** Handshake, state and browse; state pushes. */
class ChannelTest {
    /**
     * JUnit creates a new instance per test by default, so each test starts with a fresh host, no
     * groups and no clients.
     */
    private val host = PaperHost()

    @AfterEach
    fun stop() = host.stop()

    @Test
    fun `handshake answers the server range and only a compatible client gets a session`() {
        // handshake = false leaves the handshake to the test, so the versions sent can be chosen
        // per client.
        val alice = host.client("alice", handshake = false)
        val bob = host.client("bob", handshake = false)
        assertEquals(HandshakeResponse(1, 1), alice.request(HandshakeRequest(1, 1), HandshakeRequest.serializer(), HandshakeResponse.serializer()))
        // bob sends (3, 2) yet gets the same (1, 1) reply as alice, so the answer reports the
        // server's range rather than echoing the client.
        assertEquals(HandshakeResponse(1, 1), bob.request(HandshakeRequest(3, 2), HandshakeRequest.serializer(), HandshakeResponse.serializer()))
        assertEquals(Success, alice.create())
        // the incompatible client is not pushed to, the compatible one is
        assertEquals(Success, bob.join(alice.groupId()))
        // bob's join succeeds, but he holds no session and receives no pushes at all, not even for
        // his own join.
        assertTrue(bob.pushes.isEmpty())
        // alice's latest push lists both members, so bob's join reached her.
        assertEquals(2, alice.pushes.last().current!!.members.size)
    }

    @Test
    fun `state and browse follow the viewer's permissions`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        alice.create()
        val state = alice.state()
        assertEquals(alice.id, state.current!!.summary.owner!!.id)
        assertTrue(state.capabilities.canCreate)
        // The two capability fields are compared as one IntRange, the same 3 to 32 bounds the
        // name-length refusals report elsewhere.
        assertEquals(3..32, state.capabilities.minNameLength..state.capabilities.maxNameLength)

        // A local function so that each call fetches again; the !! asserts that the browse request
        // got a reply at all.
        fun browse() = bob.request(BrowseRequest, BrowseRequest.serializer(), BrowseResponse.serializer())!!.groups
        assertEquals(JoinState.JOINABLE, browse().single().joinState)
        alice.settings(su.galmetia.voice.groups.protocol.UpdateSettingsRequest(state.current!!.summary.id, password = "pw"))
        // Adding a password changes the same group's join state, as bob sees it, from JOINABLE to
        // PASSWORD.
        assertEquals(JoinState.PASSWORD, browse().single().joinState)
        bob.grant("browse", false)
        // With the browse node revoked, bob still gets a reply, but it is an empty list.
        assertEquals(emptyList<Any>(), browse())
    }

    @Test
    fun `voice disconnect ends the session and marks the group`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        alice.create()
        bob.join(alice.groupId())
        // Clearing first makes lastPush reflect only what the disconnect caused.
        alice.pushes.clear()
        host.voice.disconnect(bob.player)
        val after = alice.lastPush()
        assertNotNull(after)
        // bob stays listed as a member but with online false; filtering by id and comparing to a
        // one-element list also checks that he appears exactly once.
        assertEquals(listOf(false), after!!.current!!.members.filter { it.id == bob.id }.map { it.online })
        // a reconnected player without a new handshake gets no pushes
        val again = Client(host.voice, host.voice.connect("bob", null))
        alice.settings(su.galmetia.voice.groups.protocol.UpdateSettingsRequest(alice.groupId(), name = "Renamed"))
        // alice's rename would push to every session holder, so an empty push list shows bob's
        // earlier session did not carry over to the new connection.
        assertNull(again.pushes.firstOrNull())
    }
}
