/*
 * Base for pages shown inside the groups tab. A page is bound to a GroupsTabWidget with attach and
 * then builds its content in init by adding sections to that tab. The state and service properties
 * are read through the tab on every access, so attach must run before any member that touches the
 * tab. Confirmations, async actions, tooltips and head loading are all forwarded to the tab. The
 * helpers only construct widgets with x and y of 0 and a height of 20 or a head size, and then
 * group them into rows and columns.
 */
package su.galmetia.voice.groups.client.gui.page

import java.awt.Color
import java.util.function.Supplier
import net.minecraft.resources.ResourceLocation
import su.galmetia.config.entry.BooleanConfigEntry
import su.galmetia.lib.mod.client.gui.components.Button
import su.galmetia.lib.mod.client.gui.components.CompositeColumnWidget
import su.galmetia.lib.mod.client.gui.components.CompositeRowWidget
import su.galmetia.lib.mod.client.gui.components.IconButton
import su.galmetia.lib.mod.client.gui.components.TextFieldWidget
import su.galmetia.lib.mod.client.gui.components.TextWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.Colors
import su.galmetia.lib.mod.client.render.RenderUtil
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.client.gui.settings.widget.TitleWidget
import su.galmetia.voice.client.gui.settings.widget.ToggleButton
import su.galmetia.voice.groups.client.gui.GroupsTabWidget
import su.galmetia.voice.groups.client.gui.addonIcon
import su.galmetia.voice.groups.client.gui.gray
import su.galmetia.voice.groups.client.gui.tr
import su.galmetia.voice.groups.client.gui.widget.CardWidget
import su.galmetia.voice.groups.client.gui.widget.HeadWidget
import su.galmetia.voice.groups.client.gui.widget.LinkWidget
import su.galmetia.voice.groups.client.gui.widget.TooltipTextWidget
import su.galmetia.voice.groups.client.service.GroupsService
import su.galmetia.voice.groups.protocol.ActionResult
import su.galmetia.voice.groups.protocol.GroupPlayer
import su.galmetia.voice.groups.protocol.GroupsState

abstract class GroupsPage {
    /**
     * Reading this before attach throws UninitializedPropertyAccessException. The private setter
     * leaves attach as the only way to assign it.
     */
    protected lateinit var tab: GroupsTabWidget
        private set

    /**
     * Re-read from the tab on each access, so no copy is held. checkNotNull throws
     * IllegalStateException whenever the tab currently has no state.
     */
    protected val state: GroupsState
        get() = checkNotNull(tab.state)

    protected val service: GroupsService
        get() = tab.service

    /**
     * Must be called before init and before any helper that reads the tab, since those helpers
     * dereference the lateinit property.
     */
    fun attach(tab: GroupsTabWidget) {
        this.tab = tab
    }

    abstract fun init()

    open fun onOpen() = Unit

    // Defaults to a full rebuild of the tab.
    open fun onStateChanged() = tab.refresh()

    /**
     * Returns true for every state unless a subclass overrides it.
     */
    open fun isValid(state: GroupsState): Boolean = true

    protected fun confirm(
        title: McTextComponent,
        message: List<McTextComponent>,
        confirmLabel: McTextComponent,
        pops: Int = 1,
        action: (suspend GroupsService.() -> ActionResult)? = null,
    ) {
        // The confirmation becomes a new page on the tab. The pops and action arguments are passed
        // to it unchanged, and action may be null.
        tab.open(ConfirmPage(title, message, confirmLabel, pops, action))
    }

    /**
     * Forwards to the tab. A null button is allowed for calls that have no widget to disable.
     */
    protected fun <R : ActionResult> perform(
        button: GuiAbstractWidget?,
        call: suspend GroupsService.() -> R,
    ) = tab.perform(button, call)

    /** Runs [call] with this button disabled while it is in flight. */
    @JvmName("performOn")
    protected fun <R : ActionResult> GuiAbstractWidget.perform(call: suspend GroupsService.() -> R) =
        tab.perform(this, call)

    /**
     * Builds a new section whose first child is a TitleWidget. Because trailing is a vararg,
     * leading must be passed by name.
     */
    protected fun addCategory(
        title: McTextComponent,
        vararg trailing: GuiAbstractWidget,
        leading: List<GuiAbstractWidget> = emptyList(),
    ): CompositeColumnWidget = addSection().apply {
        add(TitleWidget(title, leading, trailing.toList()))
    }

    protected fun addSection(): CompositeColumnWidget = tab.addSection()

    /**
     * Without an argument, pressing the button goes back through the tab.
     */
    protected fun backButton(onBack: (Button) -> Unit = { tab.back() }) = iconButton(
        icon = addonIcon("arrow_left"),
        tooltip = tr("back"),
        onPress = onBack,
    )

    /**
     * The default width fits the label. For example, a label 40 pixels wide gives 40 + 8 * 2 = 56.
     */
    protected fun button(
        label: McTextComponent,
        width: Int = fitWidth(label),
        tooltip: McTextComponent? = null,
        onPress: (Button) -> Unit,
    ): Button = Button(0, 0, width, 20, label, onPress, tooltip(tooltip))

    // The reason is shown as the button's tooltip.
    protected fun disabledButton(
        label: McTextComponent,
        reason: McTextComponent,
        width: Int = fitWidth(label),
    ): Button = button(label, width, reason) {}.apply {
        // The press handler is empty, and deactivating the button leaves the reason as its only
        // visible feedback.
        setActive(false)
    }

    /**
     * The icon lambda is wrapped in a Supplier, so each get calls icon() again rather than using a
     * fixed location.
     */
    protected fun iconButton(
        icon: () -> ResourceLocation,
        tooltip: McTextComponent?,
        onPress: (Button) -> Unit = {},
    ): IconButton = IconButton(0, 0, 20, 20, onPress, tooltip(tooltip), Supplier { icon() }, true)

    /**
     * Wraps the fixed location in a constant lambda and delegates to the overload above.
     */
    protected fun iconButton(
        icon: ResourceLocation,
        tooltip: McTextComponent?,
        onPress: (Button) -> Unit = {},
    ): IconButton = iconButton({ icon }, tooltip, onPress)

    protected fun textField(
        placeholder: McTextComponent,
        value: String,
        width: Int = 0,
        onChange: (String) -> Unit,
    ) = TextFieldWidget(0, 0, width, 20, placeholder.gray()).apply {
        // The value is set before the responder is attached, so onChange is not registered yet
        // when the initial value is applied.
        setValue(value)
        setResponder(onChange)
    }

    /**
     * Each call wraps value in a new BooleanConfigEntry, and the toggle takes the tab's
     * fieldWidth.
     */
    protected fun toggle(
        label: McTextComponent,
        tooltip: McTextComponent?,
        value: Boolean,
        onChange: (Boolean) -> Unit,
    ) = labeled(
        label,
        ToggleButton(BooleanConfigEntry(value), 0, 0, tab.fieldWidth, 20, onChange),
        tooltip,
    )

    // Renders nothing while not loading, but keeps the label's width.
    protected fun loadingLabel(isLoading: () -> Boolean): TextWidget {
        // Computed once, so the reserved width and the shown text come from the same component.
        val label = tr("loading")
        return TextWidget(
            Supplier { label.takeIf { isLoading() } },
            Colors.GRAY,
            false,
            RenderUtil.getTextWidth(label),
        )
    }

    protected fun hint(value: McTextComponent) = TextWidget(value, Colors.GRAY, true)

    protected fun hint(value: () -> McTextComponent) =
        TextWidget(Supplier { value() }, Colors.GRAY, true)

    protected fun fitWidth(vararg labels: McTextComponent): Int {
        // Takes the widest label plus padding on both sides. Calling it with no labels makes maxOf
        // throw NoSuchElementException.
        return labels.maxOf { RenderUtil.getTextWidth(it) } + BUTTON_PADDING * 2
    }

    /**
     * Null widgets are accepted and passed to CompositeRowWidget as they are.
     */
    protected fun row(vararg widgets: GuiAbstractWidget?) = CompositeRowWidget(ELEMENT_GAP, *widgets)

    protected fun labeled(
        label: McTextComponent,
        widget: GuiAbstractWidget,
        tooltip: McTextComponent? = null,
    ) = row(text(label, tooltip), widget)

    protected fun card(
        player: GroupPlayer?,
        title: McTextComponent,
        subtitle: McTextComponent?,
        trailing: List<GuiAbstractWidget> = emptyList(),
        headSize: Int = HEAD_SIZE,
    ) = CardWidget(playerRow(player, title, subtitle, trailing, headSize = headSize))

    protected fun playerRow(
        player: GroupPlayer?,
        title: McTextComponent,
        subtitle: McTextComponent?,
        trailing: List<GuiAbstractWidget> = emptyList(),
        titleTooltip: McTextComponent? = null,
        headSize: Int = HEAD_SIZE,
    ) = row(HeadWidget(player, headSize).also { tab.loadHead(player) }, labels(title, subtitle, titleTooltip), *trailing.toTypedArray())

    protected fun link(title: McTextComponent, subtitle: McTextComponent, onClick: () -> Unit) =
        LinkWidget(labels(title, subtitle, null), onClick)

    private fun labels(
        title: McTextComponent,
        subtitle: McTextComponent?,
        titleTooltip: McTextComponent?,
    ) = CompositeColumnWidget(LINE_GAP, LABELS_PADDING_TOP).apply {
        add(text(title, titleTooltip))
        // When subtitle is null, the column holds only the title.
        if (subtitle != null) add(text(subtitle, null, Colors.GRAY))
    }

    private fun text(value: McTextComponent, tooltip: McTextComponent?, color: Color = Colors.WHITE) =
        TooltipTextWidget(value, color, tooltip) { shown, mouseX, mouseY -> tab.setTooltip(shown, mouseX, mouseY) }

    private fun tooltip(value: McTextComponent?) = value?.let {
        // A null tooltip yields NO_TOOLTIP. Otherwise hovering sends the text and mouse position
        // to the tab.
        Button.OnTooltip { _, mouseX, mouseY -> tab.setTooltip(it, mouseX, mouseY) }
    } ?: Button.NO_TOOLTIP

    protected companion object {
        /**
         * ELEMENT_GAP is the only constant that subclasses can see. The rest are private to this
         * class.
         */
        const val ELEMENT_GAP = 4
        private const val HEAD_SIZE = 24
        private const val LINE_GAP = 3
        private const val LABELS_PADDING_TOP = 1
        private const val BUTTON_PADDING = 8
    }
}
