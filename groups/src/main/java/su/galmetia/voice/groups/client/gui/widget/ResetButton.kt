package su.galmetia.voice.groups.client.gui.widget

import su.galmetia.lib.mod.client.gui.components.Button
import su.galmetia.lib.mod.client.gui.components.IconButton
import su.galmetia.lib.mod.client.render.gui.GuiRenderContext
import su.galmetia.voice.groups.client.gui.pvIcon
import su.galmetia.voice.groups.client.gui.tr

/** Resets a value to its default; active only while [isDefault] says it is not. */
class ResetButton(
    private val isDefault: () -> Boolean,
    onReset: () -> Unit,
) : IconButton(0, 0, 20, 20, { onReset() }, Button.NO_TOOLTIP, pvIcon("reset"), true) {

    override fun render(context: GuiRenderContext, mouseX: Int, mouseY: Int, delta: Float) {
        active = !isDefault()
        super.render(context, mouseX, mouseY, delta)
    }
}
