/*
 * Makes any widget clickable: place puts the content at the link's position and takes its size,
 * and any click on the link runs the callback and reports the click as handled.
 */
package su.galmetia.voice.groups.client.gui.widget

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget

/** A clickable block of text lines that runs [onClick]. */
class LinkWidget(
    private val content: GuiAbstractWidget,
    private val onClick: () -> Unit,
) : GuiAbstractWidget(0, 0, 0, 0) {

    override fun children(): List<GuiAbstractWidget> = listOf(content)

    override fun place() {
        content.x = x
        content.y = y
        content.place()
        // A wider width set earlier is kept.
        width = maxOf(width, content.width)
        height = content.height
    }

    override fun onClick(mouseX: Double, mouseY: Double): Boolean {
        onClick()
        return true
    }

    override fun describe(): String = "link >"
}
