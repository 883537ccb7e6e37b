/*
 * Wraps one widget in a card: place insets the content by the padding and sizes the card around
 * it, and render draws the row background under the content.
 */
package su.galmetia.voice.groups.client.gui.widget

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.voice.groups.client.gui.drawRowBackground

/** A framed row on the list background, holding [content]. */
class CardWidget(val content: GuiAbstractWidget) : GuiAbstractWidget(0, 0, 0, 0) {

    override fun children(): List<GuiAbstractWidget> = listOf(content)

    override fun place() {
        content.x = x + PADDING
        content.y = y + PADDING
        content.place()
        // The width grows but never narrows: content 100 wide gives at least 108, and a wider
        // width set earlier stays.
        width = maxOf(width, content.width + PADDING * 2)
        height = content.height + PADDING * 2
    }

    override fun render(context: GuiRenderContext, mouseX: Int, mouseY: Int, delta: Float) {
        context.drawRowBackground(x, y, width, height)
        super.render(context, mouseX, mouseY, delta)
    }

    private companion object {
        const val PADDING = 4
    }
}
