/*
 * Stand-in for the voice host's client GUI library (lib.mod, not served here): text measuring
 * (6 px a character) and the converter from library text to the game's text.
 */
package su.galmetia.lib.mod.client.render

import net.minecraft.network.chat.Component
import su.galmetia.slib.api.chat.component.McTextComponent

object RenderUtil {
    @JvmStatic
    val textConverter: TextConverter = TextConverter()

    @JvmStatic
    fun getTextWidth(text: McTextComponent): Int = text.toPlainText().length * 6

    class TextConverter {
        fun convert(text: McTextComponent): Component = Component.literal(text.toPlainText())
    }
}
