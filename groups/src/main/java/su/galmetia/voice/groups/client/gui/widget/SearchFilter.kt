package su.galmetia.voice.groups.client.gui.widget

import su.galmetia.lib.mod.client.gui.components.TextFieldWidget
import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.voice.groups.client.gui.gray

/**
 * A local search: the [field] holds the query, and each widget handed to [track] is shown only
 * while its text contains the query (ignoring case). The query outlives page rebuilds.
 */
class SearchFilter {
    private var query = ""
    private val tracked = mutableListOf<Pair<String, GuiAbstractWidget>>()

    /** A new search field for this build of the page; the widgets of the last build are dropped. */
    fun field(placeholder: McTextComponent): TextFieldWidget {
        tracked.clear()
        return TextFieldWidget(0, 0, 0, 20, placeholder.gray()).apply {
            setValue(query)
            setResponder {
                query = it
                tracked.forEach { (text, widget) -> widget.visible = matches(text) }
            }
        }
    }

    fun track(text: String, widget: GuiAbstractWidget): GuiAbstractWidget {
        tracked += text to widget
        widget.visible = matches(text)
        return widget
    }

    private fun matches(text: String) = text.contains(query.trim(), ignoreCase = true)
}
