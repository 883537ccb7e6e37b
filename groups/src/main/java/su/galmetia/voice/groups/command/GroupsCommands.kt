package su.galmetia.voice.groups.command

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.tree.LiteralCommandNode
import su.galmetia.slib.api.command.McCommandManager
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.GroupsAddon
import su.galmetia.voice.groups.command.subcommand.inviteCommand
import su.galmetia.voice.groups.command.subcommand.joinCommand
import su.galmetia.voice.groups.command.subcommand.leaveCommand
import su.galmetia.voice.groups.command.subcommand.setCommand
import su.galmetia.voice.groups.command.subcommand.unsetCommand
import su.galmetia.voice.groups.group.GroupImpl
import su.galmetia.voice.groups.group.GroupsManager
import su.galmetia.voice.groups.libs.mcdsl.command.literalCommandBuilder
import su.galmetia.voice.groups.util.PlayerCollector
import su.galmetia.voice.groups.util.extend.hasTierPermission
import su.galmetia.voice.groups.util.extend.notInGroupError
import su.galmetia.voice.groups.util.extend.sendTranslatable

/**
 * The `/groups` command: the subcommands built in `subcommand/` under one root literal, which
 * needs the `command` node.
 */
class GroupsCommands(
    private val addon: GroupsAddon,
    val playerCollector: PlayerCollector,
    val targets: TargetArgument,
) {
    val groupManager: GroupsManager get() = addon.groupManager

    fun build(): LiteralCommandNode<McBrigadierSource> = literalCommandBuilder<McBrigadierSource>(NAME) {
        requires(addonPermission("command"))
        literalCommand(joinCommand())
        literalCommand(leaveCommand())
        literalCommand(inviteCommand())
        literalCommand(setCommand())
        literalCommand(unsetCommand())
    }.build()

    fun register(commandManager: McCommandManager) = commandManager.register(build())

    fun unregister(commandManager: McCommandManager) = commandManager.unregister(NAME)

    /** The sender as a voice player, or null after telling a non-player sender. */
    fun CommandContext<McBrigadierSource>.requireExecutor(): VoicePlayer? {
        val player = (sender as? McPlayer)?.let { addon.voiceServer.playerManager.getPlayerById(it.uuid).orElse(null) }
        if (player == null) source.sendTranslatable("pv.addon.groups.error.player_only")
        return player
    }

    /**
     * The sender and their group, when they are in one and hold the [tier] permission for it
     * (`.owner` as its owner, `.<othersTier>` otherwise); null after telling the sender.
     */
    fun CommandContext<McBrigadierSource>.requireGroup(tier: String, othersTier: String = "all"): Pair<VoicePlayer, GroupImpl>? {
        val player = requireExecutor() ?: return null
        val group = groupManager.groupByPlayer[player.instance.uuid]
        if (group == null) {
            source.notInGroupError()
            return null
        }
        if (!sender.hasTierPermission(tier, group.isOwner(player), othersTier)) {
            source.sendTranslatable("pv.addon.groups.error.no_permission")
            return null
        }
        return player to group
    }

    /** The sender and their group, or null when the sender is no voice player or in no group. */
    fun senderGroup(source: McCommandSource): Pair<VoicePlayer, GroupImpl>? {
        val player = (source as? McPlayer)?.let { addon.voiceServer.playerManager.getPlayerById(it.uuid).orElse(null) }
            ?: return null
        return groupManager.groupByPlayer[player.instance.uuid]?.let { player to it }
    }

    companion object {
        const val NAME = "groups"
    }
}
