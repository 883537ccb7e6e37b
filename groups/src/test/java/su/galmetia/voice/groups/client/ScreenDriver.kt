/*
 * Builds a VoiceSettingsScreen of 400 by 300 for the harness's voice client, after registering the
 * groups navigation mixin, and drives it by visible text. settle pumps screen ticks and Minecraft
 * tasks until quiet, then lays out and renders. texts, click and type settle first, find widgets
 * through describe(), then act with simulated left clicks or by setting a field's value. menu
 * picks an entry in the open context menu by its label.
 */
package su.galmetia.voice.groups.client

import net.minecraft.client.Minecraft
import su.galmetia.lib.mod.client.gui.components.TextFieldWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.voice.client.MixinWeave
import su.galmetia.voice.client.gui.settings.VoiceSettingsNavigation
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen
import su.galmetia.voice.client.config.VoiceClientConfig
import su.galmetia.voice.groups.client.gui.widget.ContextMenuButton
import su.galmetia.voice.groups.client.mixin.MixinVoiceSettingsNavigation

/** Opens the voice settings screen with the groups mixin woven in, and drives it by widget text. */
class ScreenDriver(host: ClientHarness) {
    val screen: VoiceSettingsScreen

    init {
        // Registered before the screen is constructed, so its navigation is created with the mixin
        // woven in; openTab just forwards to the navigation.
        MixinWeave.register(VoiceSettingsNavigation::class.java, MixinVoiceSettingsNavigation::class.java) { navigation ->
            object : MixinVoiceSettingsNavigation() {
                override fun openTab(index: Int) = navigation.openTab(index)
            }
        }
        screen = VoiceSettingsScreen(host.voiceClient, VoiceClientConfig(), 400, 300)
        screen.init()
    }

    /** Runs the render-thread tasks until none come for a while, then lays out and renders. */
    fun settle() {
        // Counts consecutive 40 ms rounds in which no task ran; five quiet rounds in a row, at
        // least 200 ms, end the loop, and any round that runs tasks resets the count.
        var idle = 0
        while (idle < 5) {
            Thread.sleep(40)
            screen.tick()
            if (Minecraft.getInstance().runTasks() > 0) idle = 0 else idle++
        }
        screen.repositionElements()
        // Rendered with the mouse at (-1, -1), a point outside the 400 by 300 screen.
        screen.render(GuiRenderContext(), -1, -1, 0f)
    }

    private fun widgets(): List<GuiAbstractWidget> =
        screen.widgets + screen.navigation.activeTab.descendants().filter { it.children().isEmpty() }

    /** The texts of the visible widgets, top bar first. */
    fun texts(): List<String> = settle().let { widgets().map { it.describe() }.filter { it.isNotEmpty() } }

    fun click(label: String) {
        settle()
        // An exact "[label]" prefix wins over a mere substring: click("Join") takes the "[Join]"
        // button before any text that merely contains "Join". With no match at all, first throws
        // NoSuchElementException.
        val widget = widgets().firstOrNull { it.describe().startsWith("[$label]") }
            ?: widgets().first { it.describe().contains(label) }
        // Left button, one pixel inside the widget's top-left corner.
        screen.mouseClicked(widget.x + 1.0, widget.y + 1.0, 0)
        settle()
    }

    fun menu(entry: String) {
        // Does not settle first; it relies on the click that opened the menu having settled, and
        // the cast fails when the overlay is not a context menu.
        val menu = screen.overlay as ContextMenuButton
        val index = menu.actions.indexOfFirst { it.first.toPlainText() == entry }
        screen.mouseClicked(menu.entryX() + 1.0, menu.entryY(index) + 1.0, 0)
        settle()
    }

    fun type(placeholder: String, text: String) {
        settle()
        // The value is set directly rather than typed key by key.
        widgets().filterIsInstance<TextFieldWidget>().first { it.placeholder.toPlainText() == placeholder }.value = text
        settle()
    }

    fun toasts(): List<String> = Minecraft.getInstance().toastManager.toasts.map { it.toString() }
}
