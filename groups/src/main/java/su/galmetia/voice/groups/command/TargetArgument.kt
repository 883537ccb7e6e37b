/*
 * Declares builders that add a named player or profile argument to a command DSL builder.
 */
package su.galmetia.voice.groups.command

import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.libs.mcdsl.command.DslCommandBuilder

interface TargetArgument {

    /**
     * The lambda gives, for each command source, the voice players this argument can resolve to,
     * and the argument yields them as a list.
     */
    fun players(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        players: (McCommandSource) -> Collection<VoicePlayer>,
    ): DslCommandBuilder.Argument<McBrigadierSource, List<VoicePlayer>>

    /**
     * Resolution and suggestion candidates come from separate lambdas, so tab completion may offer
     * a different set than the argument accepts.
     */
    fun profiles(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        profiles: (McCommandSource) -> Collection<McGameProfile>,
        suggestions: (McCommandSource) -> Collection<McGameProfile>,
    ): DslCommandBuilder.Argument<McBrigadierSource, List<McGameProfile>>

    /**
     * Takes the same inputs as profiles, but the argument yields a single profile.
     */
    fun profile(
        builder: DslCommandBuilder<McBrigadierSource>,
        name: String,
        profiles: (McCommandSource) -> Collection<McGameProfile>,
        suggestions: (McCommandSource) -> Collection<McGameProfile>,
    ): DslCommandBuilder.Argument<McBrigadierSource, McGameProfile>
}
