package su.galmetia.voice.groups.client.gui.page

import java.util.UUID
import su.galmetia.voice.groups.client.gui.text
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.protocol.GroupAction
import su.galmetia.voice.groups.protocol.GroupsState

/** The players banned from the group, each with an unban button. */
internal class BannedPage(private val groupId: UUID) : GroupsPage() {

    /** Valid while the current group is this one and still allows UNBAN. */
    override fun isValid(state: GroupsState) =
        state.current?.let { it.summary.id == groupId && GroupAction.UNBAN in it.actions } ?: false

    override fun init() {
        val page = addCategory(tr("banned.title"), leading = listOf(backButton()))
        val banned = state.current?.banned.orEmpty()
        if (banned.isEmpty()) page.add(hint(tr("banned.empty")))
        for (player in banned.sortedBy { it.name.lowercase() }) {
            val unban = button(tr("banned.unban")) { perform(it) { unban(groupId, player.id) } }
            page.add(card(player, text(player.name), null, listOf(unban)))
        }
    }
}
