/*
 * Draws one line of text and, while the mouse is over it, hands the tooltip and the mouse position
 * to a callback that shows it.
 */
package su.galmetia.voice.groups.client.gui.widget

import java.awt.Color
import su.galmetia.lib.mod.client.gui.components.TextWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.slib.api.chat.component.McTextComponent

/** A one-line text that shows [tooltip] through [onTooltip] while hovered. */
class TooltipTextWidget(
    value: McTextComponent,
    color: Color,
    private val tooltip: McTextComponent?,
    private val onTooltip: (McTextComponent, Int, Int) -> Unit,
) : TextWidget(value, color, false) {

    override fun render(context: GuiRenderContext, mouseX: Int, mouseY: Int, delta: Float) {
        super.render(context, mouseX, mouseY, delta)
        // This runs after the text is drawn; with no tooltip, nothing is reported.
        if (tooltip != null && isMouseOver(mouseX.toDouble(), mouseY.toDouble())) onTooltip(tooltip, mouseX, mouseY)
    }
}
