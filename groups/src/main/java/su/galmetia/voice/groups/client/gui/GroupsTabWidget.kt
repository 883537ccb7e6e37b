package su.galmetia.voice.groups.client.gui

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.toasts.SystemToast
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
import su.galmetia.voice.groups.protocol.ActionError
import su.galmetia.voice.groups.protocol.ActionResult
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.logging.ADDON_LOGGER
import kotlinx.coroutines.launch

/**
 * The groups tab of the voice settings screen.
 *
 * Every page is a [GroupsPage] on the navigation stack, and Back pops it.
 * The widget attaches to the [GroupsService] in [init] and detaches in
 * [removed].
 */
class GroupsTabWidget(
    parent: VoiceSettingsScreen,
    voiceClient: PlasmoVoiceClient,
    config: VoiceClientConfig,
    private val navigation: GroupsNavigationState,
) : AbstractHotKeysTabWidget(parent, voiceClient, config) {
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

    private var shownPage: GroupsPage? = null
    private var attached = false
    private var fetchingState = false

    /**
     * Kept as one instance so removeListener gets the same lambda that addListener registered. The
     * state may arrive off the render thread, so the rebuild is posted to it.
     */
    private val stateListener: (GroupsState) -> Unit = {
        Minecraft.getInstance().execute { onStateChanged() }
    }

    override fun init() {
        // Read the open menu's key before super.init() rebuilds the widgets, because the old
        // button is discarded.
        val reopenKey = (screen.overlay as? ContextMenuButton)?.key
        if (reopenKey != null) {
            // Close the open menu; it is reopened after the rebuild
            screen.overlay = null
        }

        super.init()

        // init runs again on every open, back and refresh, so this flag keeps the listener from
        // being added twice.
        if (!attached) {
            attached = true
            service.addListener(stateListener)
        }

        val state = state
        // With no state yet, only a loading label is shown. The fetch calls refresh, which runs
        // init again once the state arrives.
        if (state == null) {
            fetchState()
            addSection().add(
                TextWidget(
                    tr("loading"),
                    Colors.GRAY,
                    true
                )
            )
            return
        }

        resetInvalidPages(state)
        val page = navigation.currentPage
        // This must be computed before shownPage is assigned below. It is true only on the first
        // build of this tab instance.
        val firstBuild = shownPage == null
        page.attach(this)
        // Pages are compared by identity, so a refresh of the same page does not call onOpen
        // again.
        if (page !== shownPage) {
            shownPage = page
            page.onOpen()
        }
        page.init()

        // This runs after page.init, so the rebuilt button with the same key exists.
        if (reopenKey != null) {
            reopenMenu(reopenKey)
        }
        if (firstBuild) {
            // First build of this tab instance: return to the saved scroll position
            restoreScroll(navigation.scrollTop)
        }
    }

    override fun removed() {
        // Cleared first, so render-thread callbacks that are already queued see the tab as
        // detached and skip their rebuild.
        attached = false
        service.removeListener(stateListener)

        // Keep the scroll position so reopening the tab lands here again
        navigation.scrollTop = scrollTop

        // Close any open menu
        val menu = screen.overlay
        if (menu is ContextMenuButton) {
            screen.overlay = null
        }

        super.removed()
    }

    override fun mouseClicked(
        mouseX: Double,
        mouseY: Double,
        button: Int
    ): Boolean {
        // The open context menu takes every click
        val menu = screen.overlay
        if (menu is ContextMenuButton) {
            menu.menuClicked(mouseX, mouseY)
            return true
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun addSection(): CompositeColumnWidget {
        return super.addSection()
    }

    /** Enters a sub-page; the tab re-renders with its [GroupsPage.init]. */
    fun open(page: GroupsPage) {
        navigation.pages.addLast(page)
        // The new page opens at its top
        navigation.scrollTop = 0.0
        // While detached, only the navigation is updated. The next init shows the new page at its
        // top.
        if (!attached) return
        scrollTop = 0.0
        init()
    }

    /** Returns to an earlier page; the scroll snaps to the top. */
    fun back(count: Int = 1) {
        // removeLastOrNull means a count larger than the stack just empties it without throwing.
        repeat(count) { navigation.pages.removeLastOrNull() }
        navigation.scrollTop = 0.0
        if (!attached) return
        scrollTop = 0.0
        init()
    }

    /** Re-renders the current page in place, keeping the scroll position. */
    fun refresh() {
        if (!attached) return
        // The position is saved before init and applied again after layout.
        val scroll = scrollTop
        init()
        restoreScroll(scroll)
    }

    /** True while the tab is attached and [page] is the current page. */
    fun isShown(page: GroupsPage): Boolean {
        return attached && navigation.currentPage === page
    }

    /**
     * The activation threshold slider, bound to the same
     * `activation_threshold` entry as the main settings.
     */
    fun thresholdOption(): OptionWidget<ActivationThresholdWidget> {
        // The same entry as the main settings, so a change made here shows there too.
        val entry = config.voice.activationThreshold
        val slider = ActivationThresholdWidget(
            parent,
            entry,
            voiceClient.audioCapture,
            voiceClient.deviceManager,
            parent.testController,
            0,
            0,
            100,
            20
        )
        return OptionWidget(
            parent,
            McTextComponent.translatable("gui.plasmovoice.devices.activation_threshold"),
            slider,
            entry,
            McTextComponent.translatable("gui.plasmovoice.devices.activation_threshold.tooltip"),
            null,
            slider.buttons
        )
    }

    /**
     * Runs a suspending service call and delivers its result, or the failure,
     * on the render thread. A failed call is logged and shown as the request error toast.
     */
    fun <T> launch(
        call: suspend GroupsService.() -> T,
        onFailure: () -> Unit = {},
        onResult: (T) -> Unit,
    ) {
        GroupsClient.scope.launch {
            // Kotlin's CancellationException is an Exception, so a cancelled call also runs
            // onFailure.
            val result = try {
                call(service)
            } catch (e: Exception) {
                Minecraft.getInstance().execute {
                    ADDON_LOGGER.warn("Groups request failed", e)
                    toast(tr("error.request"))
                    onFailure()
                }
                return@launch
            }
            Minecraft.getInstance().execute { onResult(result) }
        }
    }

    /**
     * Runs an action with [button] disabled while it is in flight.
     * [onSettled] runs whenever the call finishes; [onFailure] gets an error
     * result and [onSuccess] runs otherwise. An outcome that arrives after the
     * user navigated away is reported as a toast instead.
     */
    fun <R : ActionResult> perform(
        button: GuiAbstractWidget?,
        call: suspend GroupsService.() -> R,
        onFailure: (R) -> Unit = { toast(it) },
        onSettled: () -> Unit = {},
        onSuccess: () -> Unit = { refresh() },
    ) {
        // Remember the page the user clicked from
        val origin = navigation.currentPage
        // The button is re-enabled only on an exception or an ActionError. On success it stays
        // disabled until refresh rebuilds the page.
        button?.setActive(false)

        launch(
            call,
            onFailure = {
                onSettled()
                button?.setActive(true)
            }
        ) { result ->
            onSettled()
            if (result is ActionError) button?.setActive(true)
            when {
                // Pages are compared by identity. A success after navigating away shows nothing,
                // because toast ignores non-errors.
                navigation.currentPage !== origin -> toast(result)
                result is ActionError -> onFailure(result)
                else -> onSuccess()
            }
        }
    }

    /** Shows an error toast for a failed action; reports nothing on success. */
    fun toast(result: ActionResult) {
        if (result is ActionError) toast(message(result))
    }

    /** An error toast carrying [message]. */
    fun toast(message: McTextComponent) {
        val converter = RenderUtil.textConverter
        // The shared TOAST_ID makes repeated errors update one toast instead of stacking several.
        SystemToast.addOrUpdate(
            Minecraft.getInstance().toastManager,
            TOAST_ID,
            converter.convert(tr("error.title")),
            converter.convert(message)
        )
    }

    /**
     * Loads a player's skin: by id and name when the profile has no
     * properties, otherwise from the profile itself.
     */
    fun loadHead(player: GroupPlayer?) {
        player ?: return
        if (player.profile.properties.isEmpty()) {
            ModPlayerSkins.loadSkin(player.id, player.name, voiceClient.backgroundExecutor)
        } else {
            ModPlayerSkins.loadSkin(player.profile)
        }
    }

    /** Fetches the groups state and re-renders once it arrives. */
    private fun fetchState() {
        // Only one fetch in flight at a time
        if (fetchingState) return
        fetchingState = true
        // Clearing the flag on failure lets the next init try the fetch again.
        launch(GroupsService::fetchState, onFailure = { fetchingState = false }) {
            fetchingState = false
            // refresh does nothing if the tab was removed while the fetch was running.
            refresh()
        }
    }

    private fun onStateChanged() {
        if (!attached) return
        val state = this.state ?: return

        val stackChanged = resetInvalidPages(state)
        // Set before refresh, so refresh saves and restores 0 rather than the old position.
        if (stackChanged) scrollTop = 0.0

        // The page left on top after the cut is notified, even when nothing was cut.
        navigation.currentPage.onStateChanged()
        if (stackChanged) refresh()
    }

    /**
     * Cuts every page from the first one the new [state] makes invalid off the
     * navigation stack. Returns true when something was cut.
     */
    private fun resetInvalidPages(state: GroupsState): Boolean {
        // Example: for pages [A, B, C] with B invalid, the index is 1 and the stack becomes [A],
        // so C goes too.
        val firstInvalid = navigation.pages.indexOfFirst { !it.isValid(state) }
        if (firstInvalid < 0) return false
        while (navigation.pages.size > firstInvalid) navigation.pages.removeLast()
        return true
    }

    /** Finds the freshly built button again by key and reopens its menu. */
    private fun reopenMenu(key: Any) {
        val menu = descendants()
            .filterIsInstance<ContextMenuButton>()
            .firstOrNull { it.key == key }

        // When no button matches the key, this is null and the menu stays closed.
        screen.overlay = menu
    }

    /** Lays the page out, then sets the scroll back to [value]. */
    private fun restoreScroll(value: Double) {
        place()
        scrollTop = value
    }

    private companion object {
        val TOAST_ID: SystemToast.SystemToastId = SystemToast.SystemToastId()
    }
}
