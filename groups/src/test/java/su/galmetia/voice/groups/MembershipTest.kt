/*
 * Tests group creation, joining and leaving through protocol requests, comparing the returned
 * result objects by equality. Cases cover password checks, bans and the node that bypasses them, a
 * group's permission filter against players' own permissions, the join.all and join nodes, and
 * ownership handover when the owner leaves.
 */
package su.galmetia.voice.groups

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import su.galmetia.voice.groups.protocol.AlreadyInGroup
import su.galmetia.voice.groups.protocol.BanRequest
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.Banned
import su.galmetia.voice.groups.protocol.LeaveRequest
import su.galmetia.voice.groups.protocol.LeaveResult
import su.galmetia.voice.groups.protocol.NoPermission
import su.galmetia.voice.groups.protocol.NotInGroup
import su.galmetia.voice.groups.protocol.PasswordRequired
import su.galmetia.voice.groups.protocol.Success
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest
import su.galmetia.voice.groups.protocol.WrongPassword

/** Create, join, leave. */
class MembershipTest {
    private val host = PaperHost()

    @AfterEach
    fun stop() = host.stop()

    /**
     * LeaveRequest is passed as an object rather than constructed, since leaving takes no
     * arguments.
     */
    private fun Client.leave() = request(LeaveRequest, LeaveRequest.serializer(), LeaveResult.serializer())

    @Test
    fun `create join and leave, with the password checks`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        assertEquals(Success, alice.create())
        val group = alice.groupId()
        alice.settings(UpdateSettingsRequest(group, password = "secret"))
        // With no password bob gets PasswordRequired, distinct from WrongPassword for a bad one;
        // once he is in, a repeat join returns AlreadyInGroup.
        assertEquals(PasswordRequired, bob.join(group))
        assertEquals(WrongPassword, bob.join(group, "nope"))
        assertEquals(Success, bob.join(group, "secret"))
        assertEquals(AlreadyInGroup, bob.join(group, "secret"))
        assertEquals(Success, bob.leave())
        assertEquals(NotInGroup, bob.leave())
        alice.grant("create", false)
        // alice is still in her group, yet the result is NoPermission rather than AlreadyInGroup,
        // so the create node is checked first.
        assertEquals(NoPermission, alice.create())
    }

    @Test
    fun `bans, the group permission filter and the join tiers`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        alice.create()
        val group = alice.groupId()
        alice.request(BanRequest(group, bob.id), BanRequest.serializer(), BanResult.serializer())
        assertEquals(Banned, bob.join(group))
        bob.grant("join.*")
        // join.* lets bob past the ban.
        assertEquals(Success, bob.join(group))
        bob.leave()

        val carol = host.client("carol")
        // alice needs op to set the group's permissions field, since flag.permissions defaults to
        // operators.
        alice.player.instance.setOp(true)
        alice.settings(UpdateSettingsRequest(group, permissions = setOf("vip")))
        assertEquals(NoPermission, carol.join(group))
        carol.player.instance.setPermission("vip", true)
        // carol can join only once she holds vip, the permission the group requires.
        assertEquals(Success, carol.join(group))
        carol.leave()
        carol.player.instance.setPermission("vip", false)
        carol.grant("join.all")
        // join.all gets past the filter after vip is taken away.
        assertEquals(Success, carol.join(group))
        carol.grant("join", false)
        carol.leave()
        // With join revoked carol is refused, even though she still holds join.all.
        assertEquals(NoPermission, carol.join(group))
    }

    @Test
    fun `an owner leaving hands the group on, or deletes it when alone`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        alice.create()
        val group = alice.groupId()
        bob.join(group)
        alice.leave()
        // alice leaving while bob is a member makes bob the owner.
        assertEquals(bob.id, bob.state().current!!.summary.owner!!.id)
        bob.leave()
        // When the last member leaves, the group manager no longer has the group.
        assertNull(host.addon!!.groupManager.getGroup(group))
    }
}
