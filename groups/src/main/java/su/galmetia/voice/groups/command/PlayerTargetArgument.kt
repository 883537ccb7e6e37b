/*
 * Builds Brigadier arguments that name players. Each public method first registers a string
 * argument through namesArgument, which supplies tab suggestions. It then returns an Argument that
 * resolves the typed text only when the command runs. Resolution fetches the candidates from the
 * command source again at that point. players and profiles return lists. profile returns a single
 * match or throws.
 */
package su.galmetia.voice.groups.command

import com.mojang.brigadier.arguments.StringArgumentType
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.libs.mcdsl.command.DslCommandBuilder
import su.galmetia.voice.groups.libs.mcdsl.command.extension.suggests

/**
 * Targets by name: a list is names separated by spaces or commas, matched ignoring case against
 * the sender's candidates; names that match nobody are left out. Suggestions complete the last
 * name from the sender's candidates.
 */
class PlayerTargetArgument : TargetArgument {

    /**
     * Suggestions and matching both call the same players function. Each name takes the first
     * candidate whose name matches ignoring case. Typing "Steve, steve" resolves twice to the same
     * element, and distinct() drops the repeat.
     */
    override fun players(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        players: (McCommandSource) -> Collection<VoicePlayer>,
    ): DslCommandBuilder.Argument<McBrigadierSource, List<VoicePlayer>> {
        val input = namesArgument(builder, name, StringArgumentType.greedyString()) { source ->
            players(source).map { it.instance.name }
        }
        return DslCommandBuilder.Argument { context ->
            val candidates = players(context.source.source)
            names(input.getValue(context)).mapNotNull { target ->
                candidates.firstOrNull { it.instance.name.equals(target, ignoreCase = true) }
            }.distinct()
        }
    }

    /**
     * Matching uses profiles while completion uses suggestions. A name can therefore be suggested
     * yet fail to match, or match without ever being suggested.
     */
    override fun profiles(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        profiles: (McCommandSource) -> Collection<McGameProfile>,
        suggestions: (McCommandSource) -> Collection<McGameProfile>,
    ): DslCommandBuilder.Argument<McBrigadierSource, List<McGameProfile>> {
        val input = namesArgument(builder, name, StringArgumentType.greedyString()) { source ->
            suggestions(source).map { it.name }
        }
        return DslCommandBuilder.Argument { context ->
            val candidates = profiles(context.source.source)
            names(input.getValue(context)).mapNotNull { target ->
                candidates.firstOrNull { it.name.equals(target, ignoreCase = true) }
            }.distinct()
        }
    }

    /**
     * word() stops at the first space, so only one name is read. An unknown name throws
     * IllegalArgumentException when the command runs, not while parsing.
     */
    override fun profile(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        profiles: (McCommandSource) -> Collection<McGameProfile>,
        suggestions: (McCommandSource) -> Collection<McGameProfile>,
    ): DslCommandBuilder.Argument<McBrigadierSource, McGameProfile> {
        val input = namesArgument(builder, name, StringArgumentType.word()) { source ->
            suggestions(source).map { it.name }
        }
        return DslCommandBuilder.Argument { context ->
            val target = input.getValue(context)
            profiles(context.source.source).firstOrNull { it.name.equals(target, ignoreCase = true) }
                ?: throw IllegalArgumentException("No player named $target")
        }
    }

    private fun namesArgument(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        type: StringArgumentType,
        names: (McCommandSource) -> Collection<String>,
    ): DslCommandBuilder.Argument<McBrigadierSource, String> =
        builder.argument(name, type) {
            suggests { context ->
                val typed = remaining
                // Only the text after the last space or comma gets completed. For "Alex, st" the
                // last space is at index 5, so last is "st" and before is "Alex, ", which yields
                // "Alex, Steve". With no separator, lastIndexOfAny gives -1, so the whole text is
                // completed.
                val last = typed.substring(typed.lastIndexOfAny(charArrayOf(' ', ',')) + 1)
                val before = typed.removeSuffix(last)
                names(context.source.source)
                    .filter { it.startsWith(last, ignoreCase = true) }
                    .forEach { suggest(before + it) }
            }
        }

    /**
     * "a, b" splits into "a", "" and "b", and the blank piece is dropped. Blank input gives an
     * empty list.
     */
    private fun names(input: String): List<String> = input.split(' ', ',').filter { it.isNotBlank() }
}
