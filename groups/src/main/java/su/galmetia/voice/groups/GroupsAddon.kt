package su.galmetia.voice.groups

import su.galmetia.voice.api.addon.AddonInitializer
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.groups.channel.GroupsChannel
import su.galmetia.voice.groups.channel.InviteSearch
import su.galmetia.voice.groups.command.GroupsCommands
import su.galmetia.voice.groups.command.GroupsPermissions
import su.galmetia.voice.groups.command.PlayerTargetArgument
import su.galmetia.voice.groups.group.GroupsConfig
import su.galmetia.voice.groups.group.GroupsManager
import su.galmetia.voice.groups.util.PlayerCollector

/**
 * The groups addon on a voice host (server or proxy): on load it registers the permission nodes
 * and creates the group manager, the groups channel and the `/groups` command; on shutdown it
 * undoes them.
 */
abstract class GroupsAddon : AddonInitializer {
    /** The voice host, filled in by the host's addon loader. */
    abstract val voiceServer: PlasmoBaseVoiceServer

    val config = GroupsConfig()

    lateinit var groupManager: GroupsManager
        private set

    private var channel: GroupsChannel? = null
    private var commands: GroupsCommands? = null

    /** The invite-candidate search, offered where a player's server name is known. */
    protected open fun inviteSearch(playerCollector: PlayerCollector): InviteSearch? = null

    override fun onAddonInitialize() {
        GroupsPermissions.register(voiceServer.permissionManager)
        groupManager = GroupsManager(voiceServer, config)
        val playerCollector = PlayerCollector(voiceServer)
        channel = GroupsChannel(this, playerCollector, inviteSearch(playerCollector))
        commands = GroupsCommands(this, playerCollector, PlayerTargetArgument()).also {
            it.register(voiceServer.commandManager)
        }
    }

    override fun onAddonShutdown() {
        commands?.unregister(voiceServer.commandManager)
        channel?.shutdown()
        commands = null
        channel = null
    }
}
