package su.galmetia.voice.groups.client.gui.widget

import su.galmetia.lib.mod.client.gui.widget.GuiAbstractWidget
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.voice.groups.client.gui.drawHead
import su.galmetia.voice.groups.protocol.GroupPlayer

/** A player's head, [size] pixels square; the default skin when there is no player. */
class HeadWidget(private val player: GroupPlayer?, private val size: Int) : GuiAbstractWidget(0, 0, size, size) {

    override fun render(context: GuiRenderContext, mouseX: Int, mouseY: Int, delta: Float) {
        context.drawHead(player, x, y, size)
    }

    override fun describe(): String = ""
}
