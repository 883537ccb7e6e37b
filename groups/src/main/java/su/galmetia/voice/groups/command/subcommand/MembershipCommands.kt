/*
 * Builds the join, leave and invite subcommands for voice groups as extension functions on
 * GroupsCommands, each returning a literal command builder. Join parses a group UUID argument and
 * resolves it through groupManager. Holders of "join.*" are joined directly; everyone else goes
 * through groupManager.join, whose JoinResult is mapped to a translated reply. Leave asks the
 * manager for a LeaveResult, and invite calls invite on the sender's group for each selected
 * target. Two private helpers are shared: joinableGroups narrows the join suggestions by
 * permission, and sendSelfOrOther routes success messages.
 */
package su.galmetia.voice.groups.command.subcommand

import com.mojang.brigadier.LiteralMessage
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import su.galmetia.slib.api.chat.component.McTextComponent
import su.galmetia.slib.api.command.McCommandSource
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.entity.player.McPlayer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.api.Group
import su.galmetia.voice.groups.api.result.InviteResult
import su.galmetia.voice.groups.api.result.JoinResult
import su.galmetia.voice.groups.api.result.LeaveResult
import su.galmetia.voice.groups.command.GroupsCommands
import su.galmetia.voice.groups.command.anyPermission
import su.galmetia.voice.groups.command.sender
import su.galmetia.voice.groups.command.tierPermissions
import su.galmetia.voice.groups.group.GroupImpl
import su.galmetia.voice.groups.libs.mcdsl.command.DslCommandBuilder
import su.galmetia.voice.groups.libs.mcdsl.command.literalCommandBuilder
import su.galmetia.voice.groups.libs.mcdsl.command.extension.suggests
import su.galmetia.voice.groups.util.extend.groupNotFoundError
import su.galmetia.voice.groups.util.extend.hasAddonPermission
import su.galmetia.voice.groups.util.extend.inlineChatComponent
import su.galmetia.voice.groups.util.extend.notInGroupError
import su.galmetia.voice.groups.util.extend.parseUuidOrPrintError
import su.galmetia.voice.groups.util.extend.sendTranslatable

fun GroupsCommands.joinCommand(): DslCommandBuilder<McBrigadierSource> = literalCommandBuilder("join") {
    requires(anyPermission("join"))

    // Suggestions list only groups the source may join. Each group's UUID is matched
    // case-insensitively against the typed prefix and shown with the group name as tooltip.
    val groupId by argument("group", StringArgumentType.word()) {
        suggests { context ->
            joinableGroups(context.source.source)
                .filter { it.id.toString().startsWith(remaining, ignoreCase = true) }
                .forEach { suggest(it.id.toString(), LiteralMessage(it.name)) }
        }
    }

    // The password is optional and greedy, so it may contain spaces. Its default is an empty
    // string, which is passed on as null at the join call.
    val password by argumentOr("password", StringArgumentType.greedyString(), "")

    executes {
        val executor = requireExecutor() ?: return@executes

        // An unparsable id prints an error through the source and ends the command.
        val id = source.parseUuidOrPrintError(groupId) ?: return@executes
        val group = groupManager.getGroup(id)

        if (group == null) {
            source.groupNotFoundError()
            return@executes
        }

        // Senders with "join.*" take the joinUnchecked path instead of the result-returning join,
        // so none of the JoinResult errors below can be reported for them.
        if (sender.hasAddonPermission("join.*")) {
            groupManager.joinUnchecked(executor, group as GroupImpl)
            sendSelfOrOther(
                executor,
                group,
                "pv.addon.groups.command.join.success",
                "pv.addon.groups.notifications.player_join",
            )
            return@executes
        }

        // The last argument tells the manager whether the sender holds "join.all". Each JoinResult
        // branch maps to exactly one translation key.
        when (groupManager.join(executor, group, password.ifEmpty { null }, sender.hasAddonPermission("join.all"))) {
            is JoinResult.Success -> {
                sendSelfOrOther(
                    executor,
                    group,
                    "pv.addon.groups.command.join.success",
                    "pv.addon.groups.notifications.player_join"
                )
            }

            JoinResult.AlreadyInGroup -> source.sendTranslatable("pv.addon.groups.command.join.error.already_joined")
            JoinResult.Banned -> source.sendTranslatable("pv.addon.groups.command.join.error.banned")
            JoinResult.PasswordRequired -> source.sendTranslatable("pv.addon.groups.command.join.error.password_arg_missing")
            JoinResult.WrongPassword -> source.sendTranslatable("pv.addon.groups.command.join.error.wrong_password")
            JoinResult.NoPermission -> source.sendTranslatable("pv.addon.groups.command.join.error.no_permission")
        }
    }
}

fun GroupsCommands.leaveCommand(): DslCommandBuilder<McBrigadierSource> = literalCommandBuilder("leave") {
    requires(anyPermission("leave"))

    executes {
        val executor = requireExecutor() ?: return@executes

        // The success result carries the group that was left, which is then used for the messages.
        when (val result = groupManager.leave(executor)) {
            is LeaveResult.Success -> {
                sendSelfOrOther(
                    executor,
                    result.group,
                    "pv.addon.groups.command.leave.success",
                    "pv.addon.groups.notifications.player_left"
                )
            }

            LeaveResult.NotInGroup -> source.notInGroupError()
        }
    }
}

fun GroupsCommands.inviteCommand(): DslCommandBuilder<McBrigadierSource> = literalCommandBuilder("invite") {
    requires(tierPermissions("invite", "member"))

    // Candidate targets are the sender's visible online players, minus the sender and anyone
    // already online in the group. A sender without a group gets an empty list.
    val targetsArgument by targets.players(this, "players") { source ->
        senderGroup(source)?.let { (player, group) ->
            playerCollector.getVisibleOnlinePlayers(player).filter { target ->
                target !in group.onlinePlayers && target != player
            }
        } ?: emptyList()
    }

    executes {
        val (player, group) = requireGroup("invite", "member") ?: return@executes

        // An empty selection ends silently, without any message.
        if (targetsArgument.isEmpty()) return@executes

        // Per-target errors are only reported when exactly one player was selected. For example,
        // inviting three players where one is already a member prints two success lines and
        // nothing for the third.
        val singleTarget = targetsArgument.size == 1

        for (target in targetsArgument) {
            when (group.invite(player, target)) {
                InviteResult.Success -> {
                    source.sendTranslatable(
                        "pv.addon.groups.command.invite.success",
                        target.instance.name
                    )
                }

                InviteResult.Self -> {
                    if (singleTarget) {
                        source.sendTranslatable(
                            "pv.addon.groups.command.invite.error.invite_self"
                        )
                    }
                }

                InviteResult.AlreadyInGroup -> {
                    if (singleTarget) {
                        source.sendTranslatable(
                            "pv.addon.groups.command.invite.error.already_joined"
                        )
                    }
                }

                InviteResult.Banned -> {
                    if (singleTarget) {
                        source.sendTranslatable(
                            "pv.addon.groups.command.invite.error.banned"
                        )
                    }
                }
            }
        }
    }
}

/**
 * Holders of "join.all" or "join.*" see every group. Otherwise only groups whose hasPermission
 * returns true for the source are kept.
 */
private fun GroupsCommands.joinableGroups(source: McCommandSource): Collection<Group> {
    val canJoinAll = source.hasAddonPermission("join.all") || source.hasAddonPermission("join.*")
    if (canJoinAll) return groupManager.groups
    return groupManager.groups
        .filter { group -> group.hasPermission(source) }
}

/**
 * Sends selfMessageKey to the affected player. The sender also gets otherMessageKey, but only when
 * the sender is someone else who is not online in the group.
 */
private fun CommandContext<McBrigadierSource>.sendSelfOrOther(
    player: VoicePlayer,
    group: Group,
    selfMessageKey: String,
    otherMessageKey: String,
) {
    // A non-player sender yields a null UUID, which never equals the player's UUID, so it always
    // takes the "other" path.
    val sender = sender as? McPlayer
    val senderUuid = sender?.uuid
    // A player acting on themselves gets only the self message, through the command source.
    if (senderUuid == player.instance.uuid) {
        source.sendTranslatable(selfMessageKey, group.name)
        return
    }

    // The affected player is told directly, even when someone else ran the command.
    player.instance.sendTranslatable(selfMessageKey, group.name)

    // the sender already sees the group notification if they are a member
    val senderInGroup = group.onlinePlayers.any { it.instance.uuid == senderUuid }
    if (!senderInGroup) {
        // The feedback line is the group's inline component, a space, and then the translated
        // message with the affected player's name.
        source.sendFeedback(
            McTextComponent.empty()
                .append(group.inlineChatComponent())
                .append(McTextComponent.literal(" "))
                .append(McTextComponent.translatable(otherMessageKey, player.instance.name))
        )
    }
}
