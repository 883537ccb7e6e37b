/*
 * UI tests that drive the voice settings screen through ScreenDriver, finding widgets by their
 * text while a real server addon answers. They check that the groups button and tab follow the
 * connection status. They cover the main page (create, members, kick, leave, password join,
 * refusal toast), the invite page with local search, and the settings page (save, unban, delete).
 * Other players act through their own services inside runBlocking.
 */
package su.galmetia.voice.groups.client

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import su.galmetia.voice.groups.client.ClientHarness.Companion.id
import su.galmetia.voice.groups.client.service.GroupsClient
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest

class GroupsScreensTest {

    /**
     * Registers the source line before connecting when asked, waits for the status, and marks
     * activation setup done before the screen is built.
     */
    private fun open(withServerAddon: Boolean = true, sourceLine: Boolean = false): Pair<ClientHarness, ScreenDriver> {
        val host = ClientHarness(withServerAddon)
        if (sourceLine) host.voiceClient.sourceLineManager.register("groups")
        host.connect()
        host.awaitStatus()
        GroupsClient.config.activationSetupDone = true
        return host to ScreenDriver(host)
    }

    @Test
    fun `the groups button and tab follow the status`() {
        val (host, ui) = open()
        // Two tab widgets, i.e. one tab beyond the first; the groups tab is index 1, which the
        // click below opens.
        assertEquals(1, ui.screen.navigation.tabWidgets.size - 1)
        ui.click("icon groups")
        assertEquals(1, ui.screen.navigation.active)
        assertTrue("[icon groups] (disabled)" in ui.texts(), "disabled while its tab is open")
        // The connection drops: the button goes and the tab leaves the groups tab.
        host.voiceClient.disconnect()
        assertFalse(ui.texts().any { it.startsWith("[icon groups]") })
        // On disconnect the navigation falls back to the first tab.
        assertEquals(0, ui.screen.navigation.active)

        // Without the server addon but with the source line, the button is shown only disabled and
        // no groups tab is added.
        val (_, outdated) = open(withServerAddon = false, sourceLine = true)
        assertEquals(listOf("[icon groups] (disabled)"), outdated.texts())
        assertEquals(1, outdated.screen.navigation.tabWidgets.size)
    }

    @Test
    fun `main page - create, members, menu, invites, password join, refusal toast`() {
        val (host, ui) = open()
        val bo = host.player("Bo")
        runBlocking { bo.handshake() }
        ui.click("icon groups")
        ui.click("Create")
        assertTrue("Alex (you)" in ui.texts())
        // Bo joins outside the UI, so the member list only shows him once the screen settles
        // again.
        runBlocking { bo.join(host.service.state!!.current!!.summary.id) }
        ui.click("icon speaker_menu")
        assertTrue("[icon reset]" in ui.texts(), "muted: reset offered")
        ui.click("icon more")
        // Picks Kick from the context menu; the next click confirms it on the page that follows.
        ui.menu("Kick")
        ui.click("Kick")
        assertFalse("Bo" in ui.texts())

        // Leaving asks first; then Bo's password group is joined through the password page.
        ui.click("icon leave")
        ui.click("Leave")
        runBlocking {
            bo.create()
            bo.updateSettings(UpdateSettingsRequest(bo.state!!.current!!.summary.id, password = "pw"))
        }
        // Reopened: the browse list is loaded again.
        ui.screen.removed()
        val again = ScreenDriver(host)
        again.click("icon groups")
        again.click("Join")
        // A wrong password first keeps the page open with an error text; the right one then joins.
        again.type("Password", "no")
        again.click("Join")
        assertTrue("Wrong password" in again.texts())
        again.type("Password", "pw")
        again.click("Join")
        assertEquals(listOf("Alex", "Bo"), host.service.state!!.current!!.members.map { it.name }.sorted())

        // A permission taken away meanwhile: the server refuses, shown as a toast.
        again.click("icon leave")
        again.click("Leave")
        // The permission is revoked on the server's player object, so the client still offers
        // Create and only the server's refusal appears, as a toast.
        host.server.playerManager.getPlayerById(id("Alex")).get().instance.setPermission("pv.addon.groups.create", false)
        again.click("Create")
        assertEquals(listOf("Groups: You have no permission to do this"), again.toasts())
    }

    @Test
    fun `invite page - local search, invite, cancel`() {
        val (host, ui) = open()
        host.player("Bo")
        // Bo is added to Alex's client player list by hand, since the invite search only looks at
        // that local list.
        host.voiceClient.serverConnection.get().players.add(
            su.galmetia.voice.api.client.connection.VoicePlayerInfo(id("Bo"), "Bo"),
        )
        ui.click("icon groups")
        ui.click("Create")
        ui.click("icon invite")
        ui.type("Search players", "zz")
        assertTrue("No players match" in ui.texts())
        // Lowercase "b" must match "Bo", and "zz" above must match nobody.
        ui.type("Search players", "b")
        ui.click("Invite")
        assertTrue("invited" in ui.texts())
        assertEquals(listOf("Bo"), host.service.state!!.current!!.sentInvites!!.map { it.name })
        ui.click("Cancel")
        assertEquals(emptyList<Any>(), host.service.state!!.current!!.sentInvites)
    }

    @Test
    fun `settings page - save, unban, delete`() {
        val (host, ui) = open()
        val bo = host.player("Bo")
        runBlocking { bo.handshake() }
        ui.click("icon groups")
        ui.click("Create")
        val group = host.service.state!!.current!!.summary.id
        // Bo is banned through the service so the settings page has an entry to unban.
        runBlocking { host.service.ban(group, id("Bo")) }
        ui.click("icon edit")
        // A one-letter name keeps Save disabled; "Base" meets the length rule.
        ui.type("Group name", "B")
        assertTrue("[Save] (disabled)" in ui.texts(), "name too short")
        ui.type("Group name", "Base")
        ui.type("No password", "pw")
        ui.click("Save")
        assertEquals("Base", host.service.state!!.current!!.summary.name)
        assertEquals("pw", host.service.state!!.current!!.password)

        ui.click("Banned players")
        ui.click("Unban")
        assertTrue("Nobody is banned" in ui.texts())
        // Back to the settings page, then deleting asks for confirmation before the group is gone.
        ui.click("icon arrow_left")
        ui.click("Delete group")
        ui.click("Delete")
        assertEquals(null, host.service.state!!.current)
    }
}
