/*
 * Covers the invite lifecycle and the settings update request on a game-server host. Invites are
 * observed both through pushes to the invitee and through the invitee's state, whose invite ids
 * feed the decline request. The settings test shows that an update is validated as a whole: a
 * refused request leaves every field unchanged, including the ones that would have been valid.
 */
package su.galmetia.voice.groups

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import su.galmetia.voice.groups.protocol.CancelInviteRequest
import su.galmetia.voice.groups.protocol.CancelInviteResult
import su.galmetia.voice.groups.protocol.DeclineInviteRequest
import su.galmetia.voice.groups.protocol.DeclineInviteResult
import su.galmetia.voice.groups.protocol.GroupNotFound
import su.galmetia.voice.groups.protocol.InviteCandidatesRequest
import su.galmetia.voice.groups.protocol.InviteCandidatesResult
import su.galmetia.voice.groups.protocol.InviteRequest
import su.galmetia.voice.groups.protocol.InviteResult
import su.galmetia.voice.groups.protocol.NameLengthInvalid
import su.galmetia.voice.groups.protocol.NoPermission
import su.galmetia.voice.groups.protocol.PlayerNotFound
import su.galmetia.voice.groups.protocol.Success
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest

/** Invites (the candidate search is only offered on a proxy), settings. */
class InvitesAndSettingsTest {
    private val host = PaperHost()

    @AfterEach
    fun stop() = host.stop()

    /**
     * Takes the group id first and the invited player's id second, as InviteRequest does.
     */
    private fun Client.invite(g: java.util.UUID, p: java.util.UUID) = request(InviteRequest(g, p), InviteRequest.serializer(), InviteResult.serializer())

    @Test
    fun `invite, accept by joining without the password, cancel and decline`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        val carol = host.client("carol")
        alice.create()
        val group = alice.groupId()
        // The group gets a password so that the later join shows an invite lets bob in without it.
        alice.settings(UpdateSettingsRequest(group, password = "secret"))
        assertEquals(Success, alice.invite(group, bob.id))
        // The invite arrives as a push naming alice as the sender.
        assertEquals("alice", bob.lastPush()!!.invites.single().from.name)
        // join is called without a password and still succeeds because bob holds an invite.
        assertEquals(Success, bob.join(group))

        assertEquals(Success, alice.invite(group, carol.id))
        assertEquals(Success, alice.request(CancelInviteRequest(group, carol.id), CancelInviteRequest.serializer(), CancelInviteResult.serializer()))
        // A second cancel finds no pending invite for carol and returns PlayerNotFound.
        assertEquals(PlayerNotFound, alice.request(CancelInviteRequest(group, carol.id), CancelInviteRequest.serializer(), CancelInviteResult.serializer()))
        assertTrue(carol.state().invites.isEmpty())

        alice.invite(group, carol.id)
        // Decline takes the invite's own id, read from carol's state, rather than a group and
        // player pair.
        val inviteId = carol.state().invites.single().id
        val decline = { carol.request(DeclineInviteRequest(inviteId), DeclineInviteRequest.serializer(), DeclineInviteResult.serializer()) }
        assertEquals(Success, decline())
        // Declining the same id a second time returns GroupNotFound.
        assertEquals(GroupNotFound, decline())
        // no candidate search on a game server: the request gets no reply
        assertNull(alice.request(InviteCandidatesRequest("ca"), InviteCandidatesRequest.serializer(), InviteCandidatesResult.serializer()))
    }

    @Test
    fun `settings are all checked before the first write`() {
        val alice = host.client("alice")
        alice.create()
        val group = alice.groupId()
        // flag.permissions defaults to operators: nothing is applied, not even the name
        assertEquals(NoPermission, alice.settings(UpdateSettingsRequest(group, name = "New name", permissions = setOf("vip"))))
        assertEquals("alice's group", alice.state().current!!.summary.name)
        // A one-character name fails with the bounds 3 and 32, and the valid password sent
        // alongside it is not stored.
        assertEquals(NameLengthInvalid(3, 32), alice.settings(UpdateSettingsRequest(group, name = "x", password = "pw")))
        assertNull(alice.state().current!!.password)
        assertEquals(Success, alice.settings(UpdateSettingsRequest(group, name = "New name", password = "pw")))
        alice.grant("unset.owner", false)
        // An empty password means clearing it; with unset.owner revoked that is refused, and once
        // the node is granted again it succeeds.
        assertEquals(NoPermission, alice.settings(UpdateSettingsRequest(group, password = "")))
        alice.grant("unset.owner")
        assertEquals(Success, alice.settings(UpdateSettingsRequest(group, password = "")))
        val details = alice.state().current!!
        // The earlier successful update kept the name, and the cleared password reads back as
        // null.
        assertEquals("New name", details.summary.name)
        assertNull(details.password)
    }
}
