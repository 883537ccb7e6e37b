/*
 * Shows the chosen group and a password field, then joins with the typed password, first
 * confirming leaving the current group if the player is in one. The password, the wrong-password
 * flag and the visibility toggle live in fields, so each call to init seeds the field and hint
 * from them. A WrongPassword result sets the flag and refreshes the tab, showing a red hint until
 * the text changes.
 */
package su.galmetia.voice.groups.client.gui.page

import su.galmetia.slib.api.chat.style.McTextStyle
import su.galmetia.voice.groups.client.gui.groupStatus
import su.galmetia.voice.groups.client.gui.pvIcon
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.client.gui.text
import su.galmetia.voice.groups.protocol.GroupSummary
import su.galmetia.voice.groups.protocol.JoinResult
import su.galmetia.voice.groups.protocol.WrongPassword

/** Joining a password-protected group. */
internal class PasswordPage(private val group: GroupSummary) : GroupsPage() {
    /**
     * Kept outside init so the typed text is restored whenever init runs again.
     */
    private var password = ""
    private var wrongPassword = false
    private var passwordVisible = false

    override fun init() {
        val title = tr("main.join.title", group.name)
        val page = addCategory(title, leading = listOf(backButton()))
        page.add(card(group.owner, text(group.name), group.groupStatus()))

        val input = textField(tr("password.placeholder"), password) {
            // Only a real edit clears the wrong-password hint.
            if (it != password) { password = it; wrongPassword = false }
        }.apply {
            // Reads passwordVisible on each format, masking "abc" as "***" when hidden.
            setFormatter { value, _ ->
                text(if (passwordVisible) value else "*".repeat(value.length))
            }
        }

        page.add(
            row(
                input,
                iconButton({ pvIcon(if (passwordVisible) "eye" else "eye_disabled") }, tr("password.toggle")) {
                    passwordVisible = !passwordVisible
                },
                button(tr("join")) { button ->
                    tab.leaveCurrentThen(button, title, pops = 1, onFailure = ::onJoinFailed) { join(group.id, password) }
                },
            )
        )

        page.add(hint { if (wrongPassword) tr("password.wrong").withStyle(McTextStyle.RED) else tr("password.hint") })
    }

    private fun onJoinFailed(result: JoinResult) {
        when (result) {
            // Only a wrong password gets an inline hint; every other result is shown as a toast
            WrongPassword -> { wrongPassword = true; tab.refresh() }
            else -> tab.toast(result)
        }
    }
}
