package su.galmetia.voice.groups.client.gui

import su.galmetia.voice.groups.client.gui.page.GroupsPage
import su.galmetia.voice.groups.client.gui.page.MainPage

/**
 * Where the groups tab is: the stack of sub-pages opened over the main page, and the scroll
 * position. It outlives the tab widget, so reopening the settings lands on the same page.
 */
class GroupsNavigationState {
    private val main = MainPage()

    /** The pages opened over the main page; the last one is shown. */
    val pages = ArrayDeque<GroupsPage>()

    var scrollTop = 0.0

    val currentPage: GroupsPage
        get() = pages.lastOrNull() ?: main
}
