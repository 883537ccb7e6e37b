/*
 * Tests the owner's moderation requests, each wrapped in a one-line Client extension with its
 * serializers, and the result each refusal returns. One test walks a single group through kick,
 * ban, unban, ownership transfer and delete, checking refusals along the way; the other shows that
 * operator status does not let a member ban the owner.
 */
package su.galmetia.voice.groups

import java.util.UUID
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import su.galmetia.voice.groups.protocol.BanRequest
import su.galmetia.voice.groups.protocol.BanResult
import su.galmetia.voice.groups.protocol.DeleteRequest
import su.galmetia.voice.groups.protocol.DeleteResult
import su.galmetia.voice.groups.protocol.GroupNotFound
import su.galmetia.voice.groups.protocol.KickRequest
import su.galmetia.voice.groups.protocol.KickResult
import su.galmetia.voice.groups.protocol.NoPermission
import su.galmetia.voice.groups.protocol.NotBanned
import su.galmetia.voice.groups.protocol.NotInGroup
import su.galmetia.voice.groups.protocol.Owner
import su.galmetia.voice.groups.protocol.PlayerNotFound
import su.galmetia.voice.groups.protocol.Self
import su.galmetia.voice.groups.protocol.Success
import su.galmetia.voice.groups.protocol.TransferRequest
import su.galmetia.voice.groups.protocol.TransferResult
import su.galmetia.voice.groups.protocol.UnbanRequest
import su.galmetia.voice.groups.protocol.UnbanResult

/** Kick, ban, unban, transfer, delete. */
class ModerationTest {
    private val host = PaperHost()

    @AfterEach
    fun stop() = host.stop()

    /**
     * Each helper takes the group id first and the target player second, matching the request
     * constructors.
     */
    private fun Client.kick(g: UUID, p: UUID) = request(KickRequest(g, p), KickRequest.serializer(), KickResult.serializer())
    private fun Client.ban(g: UUID, p: UUID) = request(BanRequest(g, p), BanRequest.serializer(), BanResult.serializer())
    private fun Client.unban(g: UUID, p: UUID) = request(UnbanRequest(g, p), UnbanRequest.serializer(), UnbanResult.serializer())
    private fun Client.transfer(g: UUID, p: UUID) = request(TransferRequest(g, p), TransferRequest.serializer(), TransferResult.serializer())
    private fun Client.delete(g: UUID) = request(DeleteRequest(g), DeleteRequest.serializer(), DeleteResult.serializer())

    @Test
    fun `owner moderates, members may not`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        val carol = host.client("carol")
        alice.create()
        val group = alice.groupId()
        bob.join(group)
        // bob, a plain member, fails on permission; alice kicking herself returns Self; carol, not
        // a member, gives NotInGroup; a random group id gives GroupNotFound.
        assertEquals(NoPermission, bob.kick(group, alice.id))
        assertEquals(Self, alice.kick(group, alice.id))
        assertEquals(NotInGroup, alice.kick(group, carol.id))
        assertEquals(GroupNotFound, alice.kick(UUID.randomUUID(), bob.id))
        assertEquals(Success, alice.kick(group, bob.id))

        assertEquals(Success, alice.ban(group, carol.id))
        // carol never joined, yet banning her succeeds, and a repeat ban also returns Success.
        assertEquals(Success, alice.ban(group, carol.id))
        // An id matching no known player returns PlayerNotFound.
        assertEquals(PlayerNotFound, alice.ban(group, UUID.randomUUID()))
        assertEquals(Success, alice.unban(group, carol.id))
        // The second unban finds no ban and returns NotBanned.
        assertEquals(NotBanned, alice.unban(group, carol.id))

        bob.join(group)
        assertEquals(NotInGroup, alice.transfer(group, carol.id))
        // The target must be a member, and naming the current owner returns Owner.
        assertEquals(Owner, alice.transfer(group, alice.id))
        assertEquals(Success, alice.transfer(group, bob.id))
        // After the transfer alice is a plain member and cannot delete; bob's delete leaves alice
        // with no current group.
        assertEquals(NoPermission, alice.delete(group))
        assertEquals(Success, bob.delete(group))
        assertNull(alice.state().current)
    }

    @Test
    fun `the owner cannot be banned, even by an admin`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        alice.create()
        val group = alice.groupId()
        bob.join(group)
        bob.player.instance.setOp(true)
        // bob holds op, yet banning the owner still returns Owner.
        assertEquals(Owner, bob.ban(group, alice.id))
    }
}
