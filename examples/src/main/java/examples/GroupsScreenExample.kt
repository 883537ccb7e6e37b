@file:JvmName("GroupsScreenExample")

package examples

import net.minecraft.client.Minecraft
import su.galmetia.lib.mod.client.gui.components.Button
import su.galmetia.lib.mod.client.gui.components.CompositeColumnWidget
import su.galmetia.lib.mod.client.gui.components.TextFieldWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.voice.client.MixinWeave
import su.galmetia.voice.client.gui.settings.VoiceSettingsNavigation
import su.galmetia.voice.client.gui.settings.VoiceSettingsScreen
import su.galmetia.voice.client.gui.settings.tab.TabWidget
import su.galmetia.voice.groups.client.gui.widget.ContextMenuButton
import su.galmetia.voice.groups.client.mixin.MixinVoiceSettingsNavigation

/**
 * J12-J15: the groups tab in the voice settings screen. Starts the server and client addons as
 * GroupsClientExample does (argument `no-server`: without the server addon; `proxy`: a voice
 * proxy with the proxy addon, which offers the server's invite-candidate search), weaves the groups
 * mixin into the settings navigation the way the mixin runtime would, opens the settings screen
 * and prints its widget tree. Each line of standard input is one of:
 * `click <label>[#n]` (the n-th widget whose text contains the label), `type <field>=<text>`
 * (the field showing that placeholder or text), `unload` (the server unloads its groups addon),
 * `wait <seconds>`, `menu <entry>` (an entry of the open menu),
 * `hover <label>` (prints the widget's tooltip), `grant|deny <permission>` (the server changes
 * Alex's permission), `disconnect`, `connect`, `bo <call>` (Bo's service call, as in
 * GroupsClientExample), `close`, `open`, or `tick`. `groups-line` as an argument: the server
 * announced a "groups" source line (with `no-server`, the server's groups side is outdated).
 * The tree is printed again after each line, with the toasts shown meanwhile.
 */
fun main(args: Array<String>) {
    MixinWeave.register(VoiceSettingsNavigation::class.java, MixinVoiceSettingsNavigation::class.java) { navigation ->
        object : MixinVoiceSettingsNavigation() {
            override fun openTab(index: Int) = navigation.openTab(index)
        }
    }
    val host = GroupsHost(withServerAddon = "no-server" !in args, proxy = "proxy" in args)
    if ("groups-line" in args) host.voiceClient.sourceLineManager.register("groups")
    host.connect("Cy", "Dee")
    println("status: ${host.awaitHandshake()}")
    var screen = VoiceSettingsScreen(host.voiceClient, host.voiceConfig, 400, 300)
    screen.init()
    val printer = ScreenPrinter()
    printer.print(screen)
    for (line in generateSequence(::readLine)) {
        if (line.isBlank()) continue
        println("> $line")
        val command = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "")
        try {
            when (command) {
                "click" -> printer.click(screen, rest)
                "type" -> printer.type(screen, rest.substringBefore('='), rest.substringAfter('='))
                "menu" -> printer.menu(screen, rest)
                "hover" -> println("tooltip: " + printer.hover(screen, rest))
                "deny" -> host.permission("Alex", rest, false)
                "grant" -> host.permission("Alex", rest, true)
                "disconnect" -> host.voiceClient.disconnect()
                "connect" -> host.reconnect().also { println("status: ${host.awaitHandshake()}") }
                "bo" -> println("bo: " + host.call(host.boService, rest))
                "close" -> screen.removed()
                "open" -> screen = VoiceSettingsScreen(host.voiceClient, host.voiceConfig, 400, 300).also { it.init() }
                "tick" -> screen.tick()
                "unload" -> host.server.unloadAddon()
                "wait" -> Thread.sleep(rest.toLong() * 1000)
                else -> println("unknown: $line")
            }
        } catch (e: Exception) {
            println("failed: $e")
        }
        printer.print(screen)
    }
}

/** Prints a settings screen as text and finds its widgets by their text. */
class ScreenPrinter {
    /** Lets the render thread run the queued results, then lays out and renders one frame. */
    fun settle(screen: VoiceSettingsScreen) {
        var idle = 0
        while (idle < 6) {
            Thread.sleep(50)
            screen.tick()
            if (Minecraft.getInstance().runTasks() > 0) idle = 0 else idle++
        }
        screen.repositionElements()
        screen.render(GuiRenderContext(), -1, -1, 0f)
    }

    fun print(screen: VoiceSettingsScreen) {
        settle(screen)
        val navigation = screen.navigation
        val top = screen.widgets.joinToString("  ") { it.describe() }
        println("--- settings: tab ${navigation.active + 1}/${navigation.tabWidgets.size}, top bar: ${top.ifEmpty { "-" }}")
        val tab = navigation.activeTab
        for (section in tab.children()) printTree(section, "  ")
        (screen.overlay as? ContextMenuButton)?.let { menu ->
            println("  menu: " + menu.actions.joinToString(" | ") { it.first.toPlainText() })
        }
        // Each toast shown since the last print, then the toasts are dismissed.
        val toasts = Minecraft.getInstance().toastManager.toasts
        toasts.forEach { println("  toast: $it") }
        toasts.clear()
    }

    private fun printTree(widget: GuiAbstractWidget, indent: String) {
        if (!widget.visible) return
        if (widget is CompositeColumnWidget || widget is TabWidget) {
            widget.children().forEach { printTree(it, "$indent  ") }
            return
        }
        val line = texts(widget).filter { it.isNotEmpty() }.joinToString("  ")
        if (line.isNotEmpty()) println(indent + line)
    }

    /** The widget's own text, then its children's, depth first. */
    private fun texts(widget: GuiAbstractWidget): List<String> {
        if (!widget.visible) return emptyList()
        val own = widget.describe().takeIf { it != widget.javaClass.simpleName }
        return listOfNotNull(own) + widget.children().flatMap(::texts)
    }

    private fun all(screen: VoiceSettingsScreen): List<GuiAbstractWidget> =
        screen.widgets + screen.navigation.activeTab.descendants()

    private fun find(screen: VoiceSettingsScreen, label: String): GuiAbstractWidget {
        val text = label.substringBefore('#')
        val index = label.substringAfter('#', "1").toInt() - 1
        val leaves = all(screen).filter { it.children().isEmpty() || it.describe().startsWith("link") }
        // A button labelled exactly so comes first, then any widget whose text contains the label.
        val exact = leaves.filter { it.describe().startsWith("[$text]", ignoreCase = true) }
        val matches = exact.ifEmpty { leaves.filter { it.describe().contains(text, ignoreCase = true) } }
        return matches.getOrNull(index) ?: error("no widget \"$label\"")
    }

    fun click(screen: VoiceSettingsScreen, label: String) {
        val widget = find(screen, label)
        screen.mouseClicked(widget.x + widget.width / 2.0, widget.y + widget.height / 2.0, 0)
    }

    fun hover(screen: VoiceSettingsScreen, label: String): String? {
        val widget = find(screen, label)
        (widget as? Button)?.hover(widget.x, widget.y)
        return screen.tooltip?.toPlainText()
    }

    fun type(screen: VoiceSettingsScreen, label: String, text: String) {
        val field = all(screen).filterIsInstance<TextFieldWidget>()
            .firstOrNull {
                it.placeholder.toPlainText().contains(label.trim(), ignoreCase = true) ||
                    it.describe().contains(label.trim(), ignoreCase = true)
            } ?: error("no field \"$label\"")
        field.value = text
    }

    fun menu(screen: VoiceSettingsScreen, entry: String) {
        val menu = screen.overlay as? ContextMenuButton ?: error("no menu open")
        val index = menu.actions.indexOfFirst { it.first.toPlainText().contains(entry, ignoreCase = true) }
        screen.mouseClicked(menu.entryX() + 1.0, menu.entryY(maxOf(index, 0)) + 1.0 + if (index < 0) 1000 else 0, 0)
    }
}
