/*
 * End-to-end tests of the client groups service against a voice server. They cover the handshake
 * status on connect and its reset on disconnect, saving and reloading the client config, and the
 * status that results from timeouts and from handshake answers. They also walk each groups request
 * through to the server addon and check that pushes reach listeners. Each test builds its own
 * ClientHarness instances.
 */
package su.galmetia.voice.groups.client

import java.io.File
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import su.galmetia.voice.groups.client.ClientHarness.Companion.id
import su.galmetia.voice.groups.client.service.GroupsClient
import su.galmetia.voice.groups.client.service.GroupsStatus
import su.galmetia.voice.groups.protocol.Banned
import su.galmetia.voice.groups.protocol.CHANNEL_KEY
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.HandshakeResponse
import su.galmetia.voice.groups.protocol.NameLengthInvalid
import su.galmetia.voice.groups.protocol.NoPermission
import su.galmetia.voice.groups.protocol.Success
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.WrongPassword
import su.galmetia.voice.groups.protocol.channelMsgPack

class GroupsClientTest {

    @Test
    fun `handshake on connect, reset on disconnect, config saved and loaded`() {
        val host = ClientHarness()
        val configFile = File(host.folder, "addons/groups/client.toml")
        // Building the harness loads the addon, which must already have written the default config
        // before any connection.
        assertTrue(configFile.isFile, "defaults written on first load")
        host.connect()
        assertEquals(GroupsStatus.AVAILABLE, host.awaitStatus())

        GroupsClient.config.activationSetupDone = true
        GroupsClient.saveConfig()
        // The pause gives the save time to reach the file before loadConfig reads it back.
        Thread.sleep(300)
        GroupsClient.loadConfig(configFile)
        assertTrue(GroupsClient.config.activationSetupDone)
        // An I/O error (a folder where the file should be) falls back to the defaults.
        GroupsClient.loadConfig(host.folder)
        assertFalse(GroupsClient.config.activationSetupDone)

        // Fetching the state first makes it non-null, so the assertNull after disconnect shows
        // that the disconnect cleared it.
        runBlocking { host.service.fetchState() }
        host.voiceClient.disconnect()
        assertEquals(GroupsStatus.UNAVAILABLE, host.service.status)
        assertNull(host.service.state)
    }

    @Test
    fun `timeouts and version ranges give the status`() = runBlocking {
        // No server addon and no source line: no handshake answer ever comes, so this client is
        // meant to stay UNAVAILABLE.
        val none = ClientHarness(withServerAddon = false).apply { connect() }
        val outdated = ClientHarness(withServerAddon = false).apply {
            // No server addon, but a "groups" source line exists, which the assertion below
            // expects to read as SERVER_OUTDATED.
            voiceClient.sourceLineManager.register("groups")
            connect()
        }
        // A plain request with no answer times out as well.
        val request = async { runCatching { none.service.create() } }
        // Two handshake answers that the assertions below expect to read as server-outdated and
        // client-outdated.
        val old = answering(HandshakeResponse(0, 0))
        val newer = answering(HandshakeResponse(3, 2))
        assertEquals(GroupsStatus.SERVER_OUTDATED, old.awaitStatus())
        assertEquals(GroupsStatus.CLIENT_OUTDATED, newer.awaitStatus())
        assertEquals(GroupsStatus.UNAVAILABLE, none.awaitStatus())
        assertEquals(GroupsStatus.SERVER_OUTDATED, outdated.awaitStatus())
        // The timeout must surface as a TimeoutCancellationException from the request, not as a
        // null result.
        assertTrue(request.await().exceptionOrNull() is TimeoutCancellationException)
    }

    /** A server whose groups side answers every handshake with [response]. */
    private fun answering(response: HandshakeResponse) = ClientHarness(withServerAddon = false).apply {
        // Any message on the channel, not only a handshake, gets the same response; echoing the
        // request id lets the client match the reply to its request.
        server.addonChannels.registerReceiver(CHANNEL_KEY) { player, data ->
            val request = channelMsgPack.decodeFromByteArray(ChannelMessage.serializer(), data)
            val payload = channelMsgPack.encodeToByteArray(HandshakeResponse.serializer(), response)
            val reply = ChannelMessage("handshake_response", request.requestId, payload)
            server.addonChannels.send(player, CHANNEL_KEY, channelMsgPack.encodeToByteArray(ChannelMessage.serializer(), reply))
        }
        // The receiver is registered before connecting, so the handshake sent on connect is
        // answered.
        connect()
    }

    @Test
    fun `every request reaches the server addon and pushes reach the listeners`() = runBlocking {
        val host = ClientHarness().apply { connect() }
        host.awaitStatus()
        val bo = host.player("Bo")
        // Bo's service was built directly rather than loaded as an addon, so it handshakes here
        // before making requests.
        bo.handshake()
        val alex = host.service
        val pushes = mutableListOf<GroupsState>()
        // Collects every state pushed to Alex, checked after the sequence ends.
        alex.addListener { pushes += it }

        assertEquals(Success, alex.create())
        val group = alex.state!!.current!!.summary.id
        assertEquals(listOf("Alex's group"), bo.browse().map { it.name })
        assertEquals(Success, alex.updateSettings(UpdateSettingsRequest(group, password = "pw")))
        // Alex holds no permission for persistent groups, while the password change above needed
        // none extra.
        assertEquals(NoPermission, alex.updateSettings(UpdateSettingsRequest(group, persistent = true)))
        // A one-character name is refused, and the result carries the allowed bounds of 3 and 32.
        assertEquals(NameLengthInvalid(3, 32), alex.updateSettings(UpdateSettingsRequest(group, name = "B")))
        assertEquals(WrongPassword, bo.join(group, "no"))
        assertEquals(Success, bo.join(group, "pw"))
        assertEquals(Success, alex.kick(group, id("Bo")))
        assertEquals(Success, alex.ban(group, id("Bo")))
        assertEquals(Banned, bo.join(group, "pw"))
        assertEquals(Success, alex.unban(group, id("Bo")))
        assertEquals(Success, alex.invite(group, id("Bo")))
        assertEquals(Success, alex.cancelInvite(group, id("Bo")))
        assertEquals(Success, alex.invite(group, id("Bo")))
        // The invite id is taken from the sole invite in Bo's freshly fetched state.
        assertEquals(Success, bo.declineInvite(bo.fetchState()!!.invites.single().id))
        assertEquals(Success, bo.join(group, "pw"))
        // Ownership passes to Bo before Alex leaves, so Bo, now the owner, can delete the group.
        assertEquals(Success, alex.transfer(group, id("Bo")))
        assertEquals(Success, alex.leave())
        assertEquals(Success, bo.delete(group))
        assertEquals(Success, alex.create())

        // Gives the last pushes time to arrive before the list is checked.
        Thread.sleep(200)
        assertEquals(listOf("Alex", "Bo"), pushes.first { it.current?.members?.size == 2 }.current!!.members.map { it.name })
        // The newest push must equal the service's current state, i.e. the service keeps its state
        // in step with pushes.
        assertEquals(alex.state, pushes.last())
        assertEquals("Alex's group", alex.fetchState()!!.current!!.summary.name)
    }
}
