package examples

import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.runBlocking
import net.minecraft.client.Minecraft
import net.minecraft.client.User
import su.galmetia.config.entry.ConfigEntry
import su.galmetia.voice.api.client.PlasmoVoiceClient
import su.galmetia.voice.api.proxy.PlasmoVoiceProxy
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.api.server.PlasmoVoiceServer
import su.galmetia.voice.groups.proxy.ProxyGroupsAddon
import su.galmetia.voice.api.server.channel.AddonChannels
import su.galmetia.voice.groups.server.ServerGroupsAddon
import su.galmetia.voice.api.client.audio.capture.ClientActivation
import su.galmetia.voice.api.client.config.hotkey.Hotkey
import su.galmetia.voice.api.client.connection.VoicePlayerInfo
import su.galmetia.voice.client.audio.capture.VoiceClientActivation
import su.galmetia.voice.client.config.VoiceClientConfig
import su.galmetia.voice.groups.client.ClientGroupsAddon
import su.galmetia.voice.groups.client.channel.ChannelClient
import su.galmetia.voice.groups.client.channel.DEFAULT_TIMEOUT
import su.galmetia.voice.groups.client.service.GroupsService
import su.galmetia.voice.groups.client.service.GroupsStatus
import su.galmetia.voice.groups.client.service.NetworkGroupsService
import su.galmetia.voice.groups.protocol.CHANNEL_KEY
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.UpdateSettingsRequest

/**
 * The hosts' part shared by the groups client examples: a voice server with the groups server
 * addon, and the game client "Alex" whose voice client loads the groups client addon. A second
 * player, "Bo", acts on the server through his own groups channel.
 */
class GroupsHost(withServerAddon: Boolean, proxy: Boolean = false) {
    val server = ServerSide(withServerAddon, proxy)
    val configFolder: File = Files.createTempDirectory("groups-client").toFile()
    val voiceClient = PlasmoVoiceClient(configFolder)
    val voiceConfig = VoiceClientConfig()
    val addon = ClientGroupsAddon()
    val service: NetworkGroupsService get() = addon.service
    private val bo = PlasmoVoiceClient(configFolder)
    val boService = NetworkGroupsService(ChannelClient(bo, CHANNEL_KEY), bo)

    init {
        Minecraft.start(User(playerId("Alex"), "Alex"))
        voiceClient.addonsLoader.load(addon)
        // The voice client's activations: proximity, and the one the groups addon's source line uses.
        val proximityType = voiceConfig.activations.register("proximity", ClientActivation.Type.VOICE).configType
        val proximity = VoiceClientActivation("proximity", "pv.activation.proximity", proximityType, ConfigEntry(Hotkey(listOf(Hotkey.Key("V")))))
        val groupsType = voiceConfig.activations.register("groups", ClientActivation.Type.PUSH_TO_TALK).configType
        val groups = VoiceClientActivation("groups", "pv.activation.groups", groupsType, ConfigEntry(Hotkey(listOf(Hotkey.Key("G")))))
        voiceClient.activationManager.register(proximity)
        voiceClient.activationManager.register(groups)
        voiceClient.activationManager.setParentActivation(proximity)
        service.addListener { println("push: ${show(it)}") }
    }

    /** Alex and Bo join the server with voice; Alex's client handshakes. */
    fun connect(vararg others: String) {
        alexEnd = server.connect("Alex")
        val connection = voiceClient.connect(alexEnd)
        bo.connect(server.connect("Bo"))
        for (name in listOf("Alex", "Bo") + others) {
            if (name != "Bo" && name != "Alex") server.connect(name)
            connection.players.add(VoicePlayerInfo(playerId(name), name))
        }
        if (server.withAddon) runBlocking { boService.handshake() }
    }

    private lateinit var alexEnd: AddonChannels.ClientEnd

    /** Alex's voice client connects again (after a disconnect); the server kept him online. */
    fun reconnect() {
        voiceClient.connect(alexEnd)
    }

    /** Waits for the handshake the connection started (at most the request timeout and a bit). */
    fun awaitHandshake(): GroupsStatus {
        val until = System.currentTimeMillis() + DEFAULT_TIMEOUT.inWholeMilliseconds + 1000
        while (service.status == GroupsStatus.UNAVAILABLE && System.currentTimeMillis() < until) Thread.sleep(20)
        return service.status
    }

    /** The server's permission manager grants or revokes a permission of a player (the host's doing). */
    fun permission(player: String, permission: String, value: Boolean) =
        server.voiceServer.playerManager.getPlayerById(playerId(player)).get().instance.setPermission(permission, value)

    /** Runs one service call line for [service]; returns what came back. */
    fun call(service: GroupsService, line: String): Any? = runBlocking {
        val words = line.trim().split(Regex("\\s+"))
        val args = words.drop(1)
        val group = { service.state?.current?.summary?.id ?: UUID(0, 0) }
        when (words[0]) {
            "state" -> service.fetchState()?.let(::show)
            "browse" -> service.browse().joinToString("; ") { "${it.name} (${it.joinState}, ${it.onlineCount}/${it.totalCount})" }
            "candidates" -> service.inviteCandidates(args.getOrElse(0) { "" })
            "create" -> service.create()
            "join" -> service.join(groupId(service, args[0]), args.getOrNull(1))
            "leave" -> service.leave()
            "kick" -> service.kick(group(), playerId(args[0]))
            "ban" -> service.ban(group(), playerId(args[0]))
            "unban" -> service.unban(group(), playerId(args[0]))
            "transfer" -> service.transfer(group(), playerId(args[0]))
            "invite" -> service.invite(group(), playerId(args[0]))
            "cancel" -> service.cancelInvite(group(), playerId(args[0]))
            "decline" -> service.declineInvite(service.state?.invites?.firstOrNull()?.id ?: UUID(0, 0))
            "delete" -> service.delete(group())
            "settings" -> service.updateSettings(settings(group(), args))
            else -> "unknown call ${words[0]}"
        }
    }

    /** A group id by the start of the group's name, as the browse list gives it. */
    private suspend fun groupId(service: GroupsService, name: String): UUID =
        service.browse().firstOrNull { it.name.startsWith(name) }?.id ?: UUID(0, 0)

    private fun settings(groupId: UUID, args: List<String>): UpdateSettingsRequest {
        val values = args.associate { it.substringBefore('=') to it.substringAfter('=', "") }
        return UpdateSettingsRequest(
            groupId,
            name = values["name"],
            password = values["password"],
            permissions = values["permissions"]?.split(',')?.filter { it.isNotEmpty() }?.toSet(),
            persistent = values["persistent"]?.toBoolean(),
        )
    }

    companion object {
        fun playerId(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

        fun show(state: GroupsState): String {
            val current = state.current
            val group = if (current == null) "no group" else
                "group ${current.summary.name} owner=${current.summary.owner?.name} members=${current.members.map { it.name }} " +
                    "actions=${current.actions.size} password=${current.password} persistent=${current.summary.persistent} " +
                    "banned=${current.banned?.map { it.name }} invited=${current.sentInvites?.map { it.name }}"
            return "$group; invites=${state.invites.map { "${it.group.name} from ${it.from.name}" }}"
        }
    }
}

/**
 * The voice server, with the groups server addon loaded unless [withAddon] is false; with [proxy],
 * a voice proxy with the proxy addon, which offers the invite-candidate search.
 */
class ServerSide(val withAddon: Boolean, proxy: Boolean) {
    val voiceServer: PlasmoBaseVoiceServer = if (proxy) PlasmoVoiceProxy() else PlasmoVoiceServer()
    private val loader = if (proxy) PlasmoVoiceProxy.getAddonsLoader() else PlasmoVoiceServer.getAddonsLoader()
    private val addon = if (proxy) ProxyGroupsAddon() else ServerGroupsAddon()

    init {
        if (withAddon) loader.load(addon)
    }

    /** The server unloads the groups addon; its channel stops answering. */
    fun unloadAddon() = loader.unload(addon)

    /** A player joins with voice; returns his end of the addon channels. */
    fun connect(name: String): AddonChannels.ClientEnd =
        voiceServer.addonChannels.client(voiceServer.connect(name, "lobby").instance)
}
