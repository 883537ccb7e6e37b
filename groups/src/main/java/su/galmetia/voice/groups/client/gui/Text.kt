package su.galmetia.voice.groups.client.gui

import kotlinx.serialization.SerialName
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.slib.api.chat.style.McTextStyle
import su.galmetia.voice.groups.client.service.GroupsStatus
import su.galmetia.voice.groups.protocol.ActionError
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupSummary
import su.galmetia.voice.groups.protocol.NameLengthInvalid
import su.galmetia.voice.groups.protocol.RateLimited

/** A text of the groups screens: `pv.addon.groups.gui.<key>` in the addon's language file. */
fun tr(key: String, vararg args: Any?): McTextComponent =
    McTextComponent.translatable("pv.addon.groups.gui.$key", *args)

/** A text of the voice client's own screens: `gui.plasmovoice.<key>`. */
fun pvTr(key: String, vararg args: Any?): McTextComponent =
    McTextComponent.translatable("gui.plasmovoice.$key", *args)

fun text(value: String): McTextComponent = McTextComponent.literal(value)

fun gray(value: McTextComponent): McTextComponent = value.withStyle(McTextStyle.GRAY)

@JvmName("grayOf")
fun McTextComponent.gray(): McTextComponent = gray(this)

/** The parts one after another with [separator] between each two. */
fun List<McTextComponent>.joinComponents(separator: McTextComponent): McTextComponent {
    val joined = McTextComponent.empty()
    forEachIndexed { index, part ->
        if (index > 0) joined.append(separator)
        joined.append(part)
    }
    return joined
}

/** A group's line under its name: online and total members, then its password and persistent marks. */
fun GroupSummary.groupStatus(): McTextComponent {
    val parts = mutableListOf(tr("status.members", onlineCount, totalCount))
    if (hasPassword) parts += tr("status.password")
    if (hasPermissions) parts += tr("status.permissions")
    if (persistent) parts += tr("status.persistent")
    return gray(parts.joinComponents(text(" · ")))
}

fun GroupPlayer.onlineStatus(): McTextComponent =
    if (online) tr("status.online").withStyle(McTextStyle.GREEN) else gray(tr("status.offline"))

/** The groups button's tooltip for the handshake's [status]. */
fun addonStatusTooltip(status: GroupsStatus): McTextComponent =
    tr("addon.${status.name.lowercase()}")

/**
 * The message of a refused action: `error.<wire name>`, e.g. `error.owner`, with the limits of a
 * name length or the wait of a rate limit as arguments.
 */
fun message(error: ActionError): McTextComponent {
    val name = error::class.java.getAnnotation(SerialName::class.java)?.value ?: "unknown"
    return when (error) {
        is NameLengthInvalid -> tr("error.$name", error.min, error.max)
        is RateLimited -> tr("error.$name", (error.retryAfterMs + 999) / 1000)
        else -> tr("error.$name")
    }
}
