/*
 * Helpers that send translatable chat messages to command sources, plus the fixed error messages
 * and UUID parsing used by commands.
 */
package su.galmetia.voice.groups.util.extend

import java.util.UUID
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource

fun McCommandSource.sendTranslatable(key: String, vararg args: Any) {
    // The vararg is spread, so each argument fills the key's placeholders in order.
    sendMessage(McTextComponent.translatable(key, *args))
}

fun McBrigadierSource.sendTranslatable(key: String, vararg args: Any) {
    // Brigadier sources report through sendFeedback rather than sendMessage.
    sendFeedback(McTextComponent.translatable(key, *args))
}

fun McBrigadierSource.groupNotFoundError() = sendTranslatable("pv.addon.groups.error.group_not_found")

fun McBrigadierSource.notInGroupError() = sendTranslatable("pv.addon.groups.error.not_in_group")

/** The UUID in [value], or null after telling the source it is not one. */
fun McBrigadierSource.parseUuidOrPrintError(value: String): UUID? =
    try {
        UUID.fromString(value)
    } catch (e: IllegalArgumentException) {
        // The raw input is passed as an argument, so the message can show what failed to parse.
        sendTranslatable("pv.addon.groups.error.invalid_uuid", value)
        // Null tells the caller to stop; the error has already been sent.
        null
    }
