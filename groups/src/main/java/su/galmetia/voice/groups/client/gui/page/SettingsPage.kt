/*
 * Shows a settings page for one group. It keeps an editable draft of the group's name, password,
 * permissions and persistence, shows only the controls whose actions the current group grants, and
 * sends one update holding just the fields that differ. init builds the draft the first time and
 * reuses it afterwards, so edits survive a rebuild. changes() compares the draft with the current
 * details and is read again on every save-button render and on close. After a save the draft is
 * rebuilt from the current details, and the button shows a saved label for three seconds.
 */
package su.galmetia.voice.groups.client.gui.page

import java.util.UUID

import net.minecraft.client.Minecraft

import su.galmetia.lib.mod.client.gui.components.Button
import su.galmetia.lib.mod.client.gui.components.CompositeRowWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.slib.api.chat.style.McTextStyle
import su.galmetia.voice.groups.client.gui.addonIcon
import su.galmetia.voice.groups.client.gui.gray
import su.galmetia.voice.groups.client.gui.pvIcon
import su.galmetia.voice.groups.client.gui.text
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.protocol.GroupAction
import su.galmetia.voice.groups.protocol.GroupDetails
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest

class SettingsPage(private val groupId: UUID) : GroupsPage() {
    /**
     * Snapshot of the editable values; a null password or permission set becomes an empty string,
     * and permissions are joined with ", ", so the set {a, b} shows as "a, b".
     */
    private class Draft(details: GroupDetails) {
        var name: String = details.summary.name
        var password: String = details.password ?: ""
        var permissions: String = details.permissions?.joinToString(", ") ?: ""
        var persistent: Boolean = details.summary.persistent
    }

    /**
     * False when there is no current group, when it is another group, or when it grants none of
     * ACTIONS.
     */
    override fun isValid(state: GroupsState): Boolean =
        state.current?.let { it.summary.id == groupId && it.actions.any { action -> action in ACTIONS } } == true

    override fun init() {
        val details = details() ?: return
        // The draft is created only on the first init; later calls keep the user's unsaved edits.
        val draft = draft ?: Draft(details).also { draft = it }
        val actions = details.actions

        val page = addCategory(
            tr("settings.title"),
            SaveButton(),
            leading = listOf(backButton { close() }),
        )
        if (GroupAction.SET_NAME in actions) {
            val capabilities = state.capabilities
            val hint = hint(
                tr("settings.name.length", capabilities.minNameLength, capabilities.maxNameLength)
                    .withStyle(McTextStyle.RED),
            )
            // Set once from the existing draft, then updated on every keystroke in the name field.
            hint.visible = !nameValid()
            page.add(labeled(
                tr("settings.name"),
                textField(tr("settings.name.placeholder"), draft.name, tab.fieldWidth) {
                    draft.name = it
                    hint.visible = !nameValid()
                },
            ))
            page.add(hint)
        }
        if (GroupAction.SET_PASSWORD in actions) {
            page.add(labeled(tr("settings.password"), passwordField()))
        }
        if (GroupAction.SET_PERMISSIONS in actions) {
            page.add(labeled(
                tr("settings.permissions"),
                textField(tr("settings.permissions.placeholder"), draft.permissions, tab.fieldWidth) {
                    draft.permissions = it
                },
            ))
        }
        if (GroupAction.SET_PERSISTENT in actions) {
            page.add(toggle(tr("settings.persistent"), tr("settings.persistent.description"), draft.persistent) {
                draft.persistent = it
            })
        }
        if (GroupAction.UNBAN in actions) {
            page.add(link(
                tr("banned.title"),
                gray(tr("settings.banned", details.banned?.size ?: 0)),
            ) {
                tab.open(BannedPage(groupId))
            })
        }
        if (GroupAction.DELETE in actions) {
            // Deletion only happens after the confirmation dialog is accepted.
            val delete = button(tr("settings.delete").withStyle(McTextStyle.RED), 0) {
                confirm(
                    tr("settings.delete"),
                    listOf(tr("settings.delete.message", details.summary.name)),
                    tr("settings.delete.confirm").withStyle(McTextStyle.RED),
                    2,
                ) { delete(groupId) }
            }
            page.add(row(delete))
        }
    }

    /**
     * Null when there is no state or no current group, or when the current group is not groupId.
     */
    private fun details(): GroupDetails? =
        tab.state?.current?.takeIf { it.summary.id == groupId }

    /** Builds the request for the modified fields, or null when nothing changed. */
    private fun changes(): UpdateSettingsRequest? {
        val details = details() ?: return null
        val draft = draft ?: return null
        // Returns null, meaning "leave unchanged", when the action is not granted or the value
        // equals the current one.
        fun <T> changedIf(value: T, action: GroupAction, current: T): T? =
            value.takeIf { action in details.actions && it != current }
        // Parses the comma list into a trimmed, de-duplicated set, so "a, ,b,a" becomes {a, b}.
        // Reordering or respacing therefore does not count as a change.
        val permissions = draft.permissions.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()

        val request = UpdateSettingsRequest(
            groupId = groupId,
            name = changedIf(draft.name, GroupAction.SET_NAME, details.summary.name),
            password = changedIf(draft.password, GroupAction.SET_PASSWORD, details.password.orEmpty()),
            permissions = changedIf(permissions, GroupAction.SET_PERMISSIONS, details.permissions.orEmpty()),
            persistent = changedIf(draft.persistent, GroupAction.SET_PERSISTENT, details.summary.persistent),
        )
        // A request that equals one built from groupId alone carries no field, so null is returned
        // and nothing is sent.
        return request.takeIf { it != UpdateSettingsRequest(groupId) }
    }

    /**
     * True when there is no draft yet. The bounds are inclusive: with min 3 and max 16, lengths 3
     * and 16 pass and 2 fails.
     */
    private fun nameValid(): Boolean = draft?.let { draft ->
        val capabilities = state.capabilities
        draft.name.length in capabilities.minNameLength..capabilities.maxNameLength
    } ?: true

    private fun close() {
        // Pending edits trigger a confirmation dialog instead of going back; with no edits the tab
        // goes back directly.
        if (changes() != null) {
            confirm(
                tr("settings.unsaved.title"),
                listOf(tr("settings.unsaved.message", details()?.summary?.name.orEmpty())),
                tr("settings.unsaved.confirm").withStyle(McTextStyle.RED),
                2,
                null,
            )
        } else {
            tab.back()
        }
    }

    private fun passwordField(): GuiAbstractWidget {
        // Throws if called before init has set the draft.
        val draft = checkNotNull(draft)
        val field = textField(tr("settings.password.placeholder"), draft.password) {
            draft.password = it
        }
        // Only the display is masked, with one '*' per character; the field value keeps the real
        // text.
        field.setFormatter { value, _ ->
            text(if (passwordVisible) value else "*".repeat(value.length))
        }
        val toggle = iconButton({ pvIcon(if (passwordVisible) "eye" else "eye_disabled") }, tr("password.toggle")) {
            passwordVisible = !passwordVisible
        }
        val copy = iconButton(addonIcon("copy"), tr("settings.password.copy")) {
            // Copies the real password text, not the masked display.
            Minecraft.getInstance().keyboardHandler.clipboard = field.value
        }
        return CompositeRowWidget(ELEMENT_GAP, tab.fieldWidth, field, toggle, copy)
    }

    /**
     * Shared by the field formatter and the eye toggle, and kept across rebuilds of the page.
     */
    private var passwordVisible = false
    private var draft: Draft? = null
    private var saving = false
    private var savedAt = 0L

    private inner class SaveButton : Button(
        0,
        0,
        fitWidth(tr("settings.save"), tr("settings.saving"), tr("settings.saved")),
        20,
        McTextComponent.empty(),
        NO_ACTION,
        NO_TOOLTIP,
    ) {
        override fun onPress() {
            // Pressing does nothing when there are no changes.
            val request = changes() ?: return
            saving = true
            // saving is cleared in the onSettled block. The trailing block stamps savedAt,
            // replaces the draft and refreshes the tab.
            tab.perform(this, { updateSettings(request) }, onSettled = {
                saving = false
            }) {
                savedAt = System.currentTimeMillis()
                // Re-snapshot the saved group so the draft holds the current values.
                draft = details()?.let { Draft(it) }
                tab.refresh()
            }
        }

        override fun render(context: GuiRenderContext, mouseX: Int, mouseY: Int, delta: Float) {
            val dirty = changes() != null
            // savedAt starts at 0, so this is false until the first save.
            val recentlySaved = System.currentTimeMillis() - savedAt < SAVED_LABEL_MILLIS
            // Disabled while saving, when nothing changed, or when the name length is out of
            // range.
            active = dirty && nameValid() && !saving
            // The saving label wins over dirty, which wins over the saved label. Editing right
            // after a save therefore shows "save" again at once.
            text = when {
                saving -> gray(tr("settings.saving"))
                dirty -> tr("settings.save").withStyle(McTextStyle.YELLOW)
                recentlySaved -> tr("settings.saved").withStyle(McTextStyle.GREEN)
                else -> tr("settings.save")
            }
            super.render(context, mouseX, mouseY, delta)
        }
    }

    companion object {
        /**
         * How long, in milliseconds, the saved label stays after a save.
         */
        private const val SAVED_LABEL_MILLIS = 3_000

        /**
         * isValid keeps the page only while the current group grants at least one of these
         * actions.
         */
        val ACTIONS = setOf(
            GroupAction.SET_NAME,
            GroupAction.SET_PASSWORD,
            GroupAction.SET_PERMISSIONS,
            GroupAction.SET_PERSISTENT,
            GroupAction.UNBAN,
            GroupAction.DELETE,
        )
    }
}
