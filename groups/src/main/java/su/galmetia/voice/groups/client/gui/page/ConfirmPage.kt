package su.galmetia.voice.groups.client.gui.page

import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.client.service.GroupsService
import su.galmetia.voice.groups.protocol.ActionResult

/**
 * Asks before an action: [title], the [message] lines, and a [confirmLabel] button beside Cancel.
 * Confirming runs [action] and, once it succeeded, leaves [pops] pages (this one included); with no
 * action, confirming only leaves the pages. A refused action goes to [onFailure].
 */
internal class ConfirmPage<R : ActionResult>(
    private val title: McTextComponent,
    private val message: List<McTextComponent>,
    private val confirmLabel: McTextComponent,
    private val pops: Int = 1,
    private val action: (suspend GroupsService.() -> R)? = null,
    private val onFailure: ((R) -> Unit)? = null,
) : GroupsPage() {

    override fun init() {
        val page = addCategory(title, leading = listOf(backButton()))
        for (line in message) page.add(hint(line))

        val confirm = button(confirmLabel) { button ->
            val action = action
            if (action == null) {
                tab.back(pops)
                return@button
            }
            tab.perform(button, action, onFailure = onFailure ?: { tab.toast(it) }) { tab.back(pops) }
        }
        page.add(row(button(tr("cancel")) { tab.back() }, confirm))
    }
}
