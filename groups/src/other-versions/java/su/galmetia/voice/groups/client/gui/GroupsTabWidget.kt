/*
 * Builds the groups tab of the voice settings screen by showing the top of a stack of GroupsPage
 * objects kept in GroupsNavigationState, rebuilding the tab through init whenever the stack or the
 * groups state changes. init subscribes to the service once per attachment, shows a loading line
 * and fetches state while none exists, drops pages the state no longer accepts, then attaches and
 * builds the top page. open, back and refresh change the stack or scroll and rebuild only while
 * attached, and removed unsubscribes and saves the scroll offset. launch and perform run service
 * calls in GroupsClient.scope and go back to the render thread to update widgets or toast
 * failures.
 */
package su.galmetia.voice.groups.client.gui

import net.minecraft.class_310
import net.minecraft.class_370
import su.galmetia.lib.mod.client.gui.components.CompositeColumnWidget
import su.galmetia.lib.mod.client.gui.components.TextWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.Colors
import su.galmetia.lib.mod.client.render.RenderUtil
import su.galmetia.lib.mod.client.render.texture.ModPlayerSkins
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.api.client.PlasmoVoiceClient
import su.galmetia.voice.api.client.audio.capture.ClientActivationManager
import su.galmetia.voice.api.client.config.hotkey.Hotkeys
import su.galmetia.voice.client.config.VoiceClientConfig
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen
import su.galmetia.voice.client.gui.settings.tab.AbstractHotKeysTabWidget
import su.galmetia.voice.client.gui.settings.widget.ActivationThresholdWidget
import su.galmetia.voice.client.gui.settings.widget.OptionWidget
import su.galmetia.voice.groups.client.gui.page.GroupsPage
import su.galmetia.voice.groups.client.gui.widget.ContextMenuButton
import su.galmetia.voice.groups.client.service.GroupsClient
import su.galmetia.voice.groups.client.service.GroupsService
import su.galmetia.voice.groups.logging.ADDON_LOGGER
import su.galmetia.voice.groups.protocol.ActionError
import su.galmetia.voice.groups.protocol.ActionResult
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupsState
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
class GroupsTabWidget(
    parent: VoiceSettingsScreen,
    voiceClient: PlasmoVoiceClient,
    config: VoiceClientConfig,
    private val navigation: GroupsNavigationState,
) : AbstractHotKeysTabWidget(parent, voiceClient, config) {

    /**
     * The listener passes onStateChanged through the same execute call that launch uses, so the
     * rebuild runs on the render thread whichever thread the service notifies from.
     */
    private val stateListener: (GroupsState) -> Unit = { class_310.method_1551().execute { onStateChanged() } }

    /**
     * The page whose onOpen ran last. Comparing against it limits onOpen to one call per page
     * change while init rebuilds many times. Null means this widget has not built a page yet.
     */
    private var shownPage: GroupsPage? = null
    /**
     * True from the first init until removed. It stops the listener from being added twice and
     * keeps open, back, refresh and state callbacks from rebuilding a removed tab.
     */
    private var attached = false
    /**
     * Stops repeated init calls made while state is null from starting overlapping fetches. It is
     * cleared on both success and failure.
     */
    private var fetchingState = false

    val service: GroupsService
        get() = GroupsClient.service

    val state: GroupsState?
        get() = service.state

    val screen: VoiceSettingsScreen
        get() = parent

    val hotkeys: Hotkeys
        get() = voiceClient.hotkeys

    val volumes: VoiceClientConfig.Voice.SourceLineVolumes
        get() = config.voice.volumes

    val activations: ClientActivationManager
        get() = voiceClient.activationManager

    val activationConfigs: VoiceClientConfig.Activations
        get() = config.activations

    val fieldWidth: Int
        get() = 148

    val optionWidth: Int
        get() = 124

    override fun init() {
        // Rebuilding the widgets would drop an open context menu, so its key is kept and the
        // overlay cleared. reopenMenu later finds the rebuilt button with the same key.
        val menu = screen.overlay as? ContextMenuButton
        val menuKey = menu?.key
        if (menuKey != null) {
            screen.overlay = null
        }

        super.init()

        if (!attached) {
            attached = true
            service.addListener(stateListener)
        }

        val state = state
        // With no state yet, only a loading line is shown. When fetchState succeeds it calls
        // refresh, which comes back into init once state is present.
        if (state == null) {
            fetchState()
            addSection().add(TextWidget(tr("loading"), Colors.GRAY, true))
            return
        }

        // Pruning comes before currentPage is read, so the page built here is always valid for
        // this state.
        resetInvalidPages(state)

        val page = navigation.currentPage
        val firstBuild = shownPage == null

        // attach runs on every build, but onOpen runs only when the page differs from the one
        // shown last.
        page.attach(this)

        if (page != shownPage) {
            shownPage = page
            page.onOpen()
        }
        page.init()

        if (menuKey != null) {
            reopenMenu(menuKey)
        }

        // Scroll is restored only on this widget's first build, which returns to the offset saved
        // by removed. Later builds set scrollTop themselves.
        if (firstBuild) {
            restoreScroll(navigation.scrollTop)
        }
    }

    override fun removed() {
        attached = false

        service.removeListener(stateListener)

        // Saved so that a later tab widget over the same navigation state can restore it on its
        // first build.
        navigation.scrollTop = scrollTop

        if (screen.overlay is ContextMenuButton) {
            screen.overlay = null
        }

        super.removed()
    }

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        (screen.overlay as? ContextMenuButton)?.let {
            it.menuClicked(mouseX, mouseY)
            return true
        }

        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun addSection(): CompositeColumnWidget = super.addSection()

    /** Navigates to [page] and stays there until [back] is called. */
    fun open(page: GroupsPage) {
        // The stored scroll is reset even when detached, so the new page opens at the top the next
        // time the tab is built.
        navigation.pages.addLast(page)
        navigation.scrollTop = 0.0
        if (!attached) return

        scrollTop = 0.0
        init()
    }

    /** Closes the top [count] pages. */
    fun back(count: Int = 1) {
        // Extra removals on an empty stack do nothing. For example, back(3) with two pages simply
        // empties the stack.
        repeat(count) {
            navigation.pages.removeLastOrNull()
        }
        navigation.scrollTop = 0.0
        if (!attached) return

        scrollTop = 0.0
        init()
    }

    /** Rebuilds the current page in place. */
    fun refresh() {
        if (!attached) return
        // The offset is captured before init and reapplied through restoreScroll after the widgets
        // are placed.
        val top = scrollTop
        init()
        restoreScroll(top)
    }

    fun isShown(page: GroupsPage) = attached && navigation.currentPage == page

    /** Activation threshold slider option. */
    fun thresholdOption(): OptionWidget<ActivationThresholdWidget> {
        val entry = config.voice.activationThreshold
        val slider = ActivationThresholdWidget(
            parent, entry, voiceClient.audioCapture, voiceClient.deviceManager, parent.testController, 0, 0, 100, 20,
        )
        return OptionWidget(
            parent,
            McTextComponent.translatable("gui.plasmovoice.devices.activation_threshold"),
            slider,
            entry,
            McTextComponent.translatable("gui.plasmovoice.devices.activation_threshold.tooltip"),
            null,
            slider.buttons,
        )
    }

    /**
     * Runs [call] over [GroupsClient.scope], invoking [onResult] on the render thread. [onFailure]
     * runs instead of it when the call throws.
     */
    fun <T> launch(call: suspend (GroupsService) -> T, onFailure: () -> Unit = {}, onResult: (T) -> Unit) {
        GroupsClient.scope.launch {
            // Any exception from call is held in result, so it is reported on the render thread
            // and does not escape the coroutine.
            val result = runCatching { call(service) }

            class_310.method_1551().execute {
                result.onSuccess { onResult(it) }
                result.onFailure {
                    ADDON_LOGGER.warn("Groups request failed", it)
                    // On failure the error is logged and a generic request toast is shown, and
                    // only then does the caller's onFailure run.
                    toast(tr("error.request"))
                    onFailure()
                }
            }
        }
    }

    /**
     * Runs a group action with [button] disabled while it is in flight.
     * [onSettled] runs first once the call completes; then [onFailure] or [onSuccess] runs,
     * or the result is toasted if another page is shown by then.
     */
    fun <R : ActionResult> perform(
        button: GuiAbstractWidget?,
        call: suspend (GroupsService) -> R,
        onFailure: (R) -> Unit = { toast(it) },
        onSettled: () -> Unit = {},
        onSuccess: () -> Unit = { refresh() },
    ) {
        // The page is captured before the call so the result can be checked against whatever page
        // is shown when it returns.
        val page = navigation.currentPage

        button?.setActive(false)
        launch(call, onFailure = {
            onSettled()
            button?.setActive(true)
        }) { result ->
            onSettled()
            when {
                // a rejected action re-enables the button
                result is ActionError -> button?.setActive(true)
            }

            when {
                // another page is shown now
                navigation.currentPage != page -> toast(result)
                // For example, an ActionError on the same page re-enables the button and calls
                // onFailure, which toasts by default. A success leaves the button disabled and
                // calls onSuccess, which refreshes by default. If the user has moved to another
                // page, the result goes to toast, so a success is silent there.
                result is ActionError -> onFailure(result)
                else -> onSuccess()
            }
        }
    }

    /**
     * Shows a toast for a rejected action result; does nothing otherwise.
     */
    fun toast(result: ActionResult) {
        if (result is ActionError) {
            toast(message(result))
        }
    }

    /**
     * Shows an error message.
     */
    fun toast(message: McTextComponent) {
        val converter = RenderUtil.getTextConverter()
        // All error toasts use the shared TOAST_ID from the companion object.
        class_370.method_1990(
            class_310.method_1551().method_1566(), TOAST_ID,
            converter.convert(tr("error.title")), converter.convert(message),
        )
    }

    /**
     * Loads the head of a group player.
     */
    fun loadHead(player: GroupPlayer?) {
        player ?: return

        // With no profile properties, the skin is requested by id and name on the client's
        // background executor. Otherwise the profile itself is passed.
        if (player.profile.properties.isEmpty()) {
            ModPlayerSkins.loadSkin(player.id, player.name, voiceClient.backgroundExecutor)
        } else {
            ModPlayerSkins.loadSkin(player.profile)
        }
    }

    private fun fetchState() {
        if (fetchingState) return
        fetchingState = true
        // On success refresh rebuilds the tab, but refresh does nothing if the tab was removed
        // before the fetch returned.
        launch(GroupsService::fetchState, onFailure = { fetchingState = false }) {
            fetchingState = false
            refresh()
        }
    }

    private fun onStateChanged() {
        // Callbacks still queued after removed are ignored.
        if (!attached) return
        val state = state ?: return

        // The page is told about the change either way. The tab is rebuilt at the top only when
        // pages were removed from the stack.
        val invalidated = resetInvalidPages(state)
        if (invalidated) scrollTop = 0.0
        navigation.currentPage.onStateChanged()

        if (invalidated) refresh()
    }

    private fun resetInvalidPages(state: GroupsState): Boolean {
        // For example, with pages [A, B, C] where B fails isValid, invalid is 1 and both B and C
        // are removed, leaving [A]. Pages above an invalid one are dropped even if they are valid
        // themselves.
        val invalid = navigation.pages.indexOfFirst { !it.isValid(state) }
        if (invalid < 0) return false

        while (navigation.pages.size > invalid) {
            navigation.pages.removeLast()
        }
        return true
    }

    /**
     * Re-opens the context menu identified by [key] after the page was rebuilt.
     */
    private fun reopenMenu(key: Any?) {
        // If the rebuilt page has no button with that key, the overlay becomes null and the menu
        // stays closed.
        screen.overlay = descendants()
            .filterIsInstance<ContextMenuButton>()
            .firstOrNull { it.key == key }
    }

    /**
     * Places the widgets, then scrolls with the updated bounds.
     */
    private fun restoreScroll(value: Double) {
        place()
        scrollTop = value
    }

    private companion object {
        val TOAST_ID = class_370.class_9037()
    }
}
