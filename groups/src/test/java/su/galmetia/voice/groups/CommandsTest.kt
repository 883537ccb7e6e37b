/*
 * Drives the /groups command tree through the host's command manager and checks the exact chat
 * lines each player receives. The run extension counts a player's messages before executing and
 * returns only those added by that command, so whole replies can be compared with equality. Setup
 * uses protocol calls such as create, join and grant, while the behaviour under test comes from
 * command lines, suggestions, a console sender, permission-gated literals and operator status.
 */
package su.galmetia.voice.groups

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import su.galmetia.slib.api.command.McCommandSource

/** `/groups` through the host's dispatcher: messages are rendered from the language file. */
class CommandsTest {
    private val host = PaperHost()

    @AfterEach
    fun stop() = host.stop()

    /**
     * Taking the count first keeps earlier output, such as setup messages, out of the result; an
     * empty list means the command sent nothing.
     */
    private fun Client.run(line: String): List<String> {
        val before = player.instance.messages.size
        host.voice.commandManager.execute(player.instance, line)
        return player.instance.messages.drop(before)
    }

    @Test
    fun `join and leave`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        alice.create()
        val group = alice.groupId()
        // The password is set through the command itself, so the join refusals below run against a
        // protected group.
        alice.run("groups set password secret")
        assertEquals(listOf("Invalid group id: nope"), bob.run("groups join nope"))
        assertEquals(listOf("This group needs a password: /groups join <group> <password>"), bob.run("groups join $group"))
        // Each refusal leaves bob outside the group, which is why the next join with the right
        // password succeeds.
        assertEquals(listOf("Wrong password"), bob.run("groups join $group bad pass"))
        assertEquals(listOf("You joined the group alice's group"), bob.run("groups join $group secret"))
        assertEquals(listOf("You are already in this group"), bob.run("groups join $group secret"))
        // Typing the first four characters of the group id suggests exactly one entry, the full
        // id.
        assertEquals(group.toString(), host.voice.commandManager.suggest(bob.player.instance, "groups join ${group.toString().take(4)}").single().text)
        assertEquals(listOf("You left the group alice's group"), bob.run("groups leave"))
        assertEquals(listOf("You are not in a group"), bob.run("groups leave"))
        var console = ""
        // An anonymous source with every permission but no player behind it: the command still
        // refuses it, so the player check does not depend on permissions.
        host.voice.commandManager.execute(object : McCommandSource {
            override fun hasPermission(permission: String) = true
            override fun sendMessage(message: su.galmetia.slib.api.chat.component.McTextComponent) { console = message.toPlainText() }
        }, "groups leave")
        assertEquals("Only players can use this command", console)
    }

    @Test
    fun `invite players by name`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        host.client("carol")
        alice.create()
        // Suggestions list the other online players; alice herself is not offered.
        assertEquals(setOf("bob", "carol"), host.voice.commandManager.suggest(alice.player.instance, "groups invite ").map { it.text }.toSet())
        // A comma-separated list gives one confirmation per name, in the order given.
        assertEquals(listOf("Invited bob", "Invited carol"), alice.run("groups invite bob, carol"))
        bob.run("groups join ${alice.groupId()}")
        // An unknown name produces no message at all rather than an error line.
        assertEquals(emptyList<String>(), alice.run("groups invite nobody"))
        // members may invite too (invite.member), unless it is taken away
        assertEquals(listOf("Invited carol"), bob.run("groups invite carol"))
        // grant with false revokes a node, after which bob's identical invite is refused with the
        // group-permission message.
        bob.grant("invite.member", false)
        assertEquals(listOf("You don't have permission to do this in this group"), bob.run("groups invite carol"))
    }

    @Test
    fun `set and unset with their refusals`() {
        val alice = host.client("alice")
        val bob = host.client("bob")
        // Before create, set fails on membership, not on permission or validation.
        assertEquals(listOf("You are not in a group"), alice.run("groups set name Crew"))
        alice.create()
        bob.join(alice.groupId())
        // A successful set sends nothing, and the state check shows the multi-word value "The
        // Crew" is kept whole.
        assertEquals(emptyList<String>(), alice.run("groups set name The Crew"))
        assertEquals("The Crew", alice.state().current!!.summary.name)
        // Repeating the current value is refused, and a one-character name falls below the 3 to 32
        // bound.
        assertEquals(listOf("That is already the current value"), alice.run("groups set name The Crew"))
        assertEquals(listOf("The group name must be 3 to 32 characters long"), alice.run("groups set name X"))
        assertEquals(listOf("You don't have permission to do this in this group"), bob.run("groups set name Mine"))
        // flag.permissions and flag.persistent default to operators: the literal is not there
        assertTrue(alice.run("groups set persistent true").single().startsWith("Unknown or incomplete command"))
        alice.player.instance.setOp(true)
        alice.run("groups set persistent true")
        alice.run("groups set permissions vip, staff")
        val details = alice.state().current!!
        // "vip, staff" is split on the comma and trimmed into a two-element set.
        assertEquals(setOf("vip", "staff"), details.permissions)
        assertTrue(details.summary.persistent)
        assertEquals(emptyList<String>(), alice.run("groups unset permissions"))
        assertEquals(listOf("The group has no permissions"), alice.run("groups unset permissions"))
        // A lone comma yields no permissions, equal to the state just cleared, so it counts as
        // unchanged.
        assertEquals(listOf("That is already the current value"), alice.run("groups set permissions ,"))
        assertEquals(listOf("The group has no password"), alice.run("groups unset password"))
        alice.grant("command", false)
        // Revoking the command node hides the whole /groups tree, even leave.
        assertTrue(alice.run("groups leave").single().startsWith("Unknown or incomplete command"))
    }
}
