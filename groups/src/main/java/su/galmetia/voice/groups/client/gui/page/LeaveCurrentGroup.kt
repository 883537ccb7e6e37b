package su.galmetia.voice.groups.client.gui.page

import java.util.UUID
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.groups.client.gui.GroupsTabWidget
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.client.service.GroupsService
import su.galmetia.voice.groups.protocol.ActionResult
import su.galmetia.voice.groups.protocol.GroupDetails

/**
 * Runs [action], first asking through a [ConfirmPage] to leave the current group if the player is in one.
 * [onFailure] handles a failed action result. On success [pops] pages are popped, or the tab is refreshed
 * when [pops] is zero.
 */
internal fun <R : ActionResult> GroupsTabWidget.leaveCurrentThen(
    button: GuiAbstractWidget?,
    title: McTextComponent,
    pops: Int = 0,
    onFailure: (R) -> Unit = { toast(it) },
    action: suspend GroupsService.() -> R,
) {
    val current = state?.current
    if (current == null) {
        // Leaving nothing — run the action right away, popping `pops` pages on success
        perform(button, action, onFailure = onFailure) {
            if (pops > 0) back(pops) else refresh()
        }
        return
    }

    // Passes one more than pops, matching the extra confirm page this path opens.
    open(ConfirmPage(title, listOf(current.leaveConsequence(service.self.id)), tr("leave.current.confirm"), pops + 1, action, onFailure))
}

/**
 * What leaving a group does for the person leaving it, as a one-line consequence for the
 * confirm card: whether the group stays, passes to another online member, or is deleted.
 */
internal fun GroupDetails.leaveConsequence(selfId: UUID): McTextComponent = when {
    // Checked first: anyone who is not the owner, including when the group has no owner, just
    // leaves it.
    summary.owner?.id != selfId -> tr("leave.current.member", summary.name)
    summary.persistent -> tr("leave.current.owner_stays", summary.name)
    // Only other members who are online count; an owner whose remaining members are all offline
    // gets the deleted message.
    members.any { it.id != selfId && it.online } -> tr("leave.current.random_owner", summary.name)
    else -> tr("leave.current.deleted", summary.name)
}
