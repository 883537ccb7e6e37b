package su.galmetia.voice.groups.client.gui.widget

import su.galmetia.lib.mod.client.gui.components.Button
import su.galmetia.lib.mod.client.gui.components.IconButton
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.groups.client.gui.GroupsTabWidget
import su.galmetia.voice.groups.client.gui.addonIcon

/**
 * A "more" button that opens a menu of [actions] as the screen's overlay. While open, the menu
 * takes every click of the tab: a click on an entry closes the menu and runs that entry, a click
 * elsewhere only closes it. [key] finds the button again after the page is rebuilt.
 */
class ContextMenuButton(
    private val tab: GroupsTabWidget,
    val key: Any,
    val actions: List<Pair<McTextComponent, () -> Unit>>,
) : IconButton(0, 0, 20, 20, Button.NO_ACTION, Button.NO_TOOLTIP, addonIcon("more"), true) {

    override fun onPress() {
        tab.screen.overlay = if (tab.screen.overlay === this) null else this
    }

    /** Top of menu entry [index]: the entries hang below the button, right-aligned with it. */
    fun entryY(index: Int): Int = y + height + index * ENTRY_HEIGHT

    fun entryX(): Int = x + width - MENU_WIDTH

    fun menuClicked(mouseX: Double, mouseY: Double) {
        tab.screen.overlay = null
        if (mouseX < entryX() || mouseX >= entryX() + MENU_WIDTH) return
        val index = Math.floorDiv((mouseY - entryY(0)).toInt(), ENTRY_HEIGHT)
        actions.getOrNull(index)?.second?.invoke()
    }

    private companion object {
        const val ENTRY_HEIGHT = 16
        const val MENU_WIDTH = 100
    }
}
