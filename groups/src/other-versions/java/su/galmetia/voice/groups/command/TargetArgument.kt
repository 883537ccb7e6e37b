/*
 * Contract for building command arguments that resolve player targets. Each method adds an
 * argument named name to the builder. The candidates for it come from suppliers evaluated against
 * the command source.
 */
package su.galmetia.voice.groups.command

import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.libs.mcdsl.command.DslCommandBuilder

interface TargetArgument {
    /**
     * Resolves to a list of voice players.
     */
    fun players(builder: DslCommandBuilder<McBrigadierSource>, name: String, players: (McCommandSource) -> Collection<VoicePlayer>): DslCommandBuilder.Argument<McBrigadierSource, List<VoicePlayer>>
    /**
     * Resolves to a list of game profiles drawn from two supplier functions.
     */
    fun profiles(builder: DslCommandBuilder<McBrigadierSource>, name: String, profiles: (McCommandSource) -> Collection<McGameProfile>, suggestions: (McCommandSource) -> Collection<McGameProfile>): DslCommandBuilder.Argument<McBrigadierSource, List<McGameProfile>>
    /**
     * Same inputs as profiles, but resolves to a single profile.
     */
    fun profile(builder: DslCommandBuilder<McBrigadierSource>, name: String, profiles: (McCommandSource) -> Collection<McGameProfile>, suggestions: (McCommandSource) -> Collection<McGameProfile>): DslCommandBuilder.Argument<McBrigadierSource, McGameProfile>
}
