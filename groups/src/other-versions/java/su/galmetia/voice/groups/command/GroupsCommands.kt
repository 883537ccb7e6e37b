/*
 * Shortcut that exposes the command source wrapped by a Brigadier context's McBrigadierSource as
 * its sender.
 */
package su.galmetia.voice.groups.command

import com.mojang.brigadier.context.CommandContext
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource

val CommandContext<McBrigadierSource>.sender: McCommandSource
    get() = source.source
