/*
 * Runs the groups addon on a Paper, Velocity or BungeeCord host chosen by the first argument, then
 * replays standard-input lines against it. Each start function fills the shared top-level host,
 * loader and stopAddon, which every later line reads, so a start must finish before the input loop
 * begins. A request is encoded twice with channelMsgPack: the typed request becomes the payload of
 * a ChannelMessage named by its serial name, and that wrapper is sent on the player's client
 * channel. Replies and pushes come back through the listener installed on connect, are decoded by
 * the same serial name and printed as compact text.
 */
package examples

import java.nio.charset.StandardCharsets
import java.util.Optional
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.KSerializer
import com.google.inject.Guice
import com.google.inject.Module
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent
import com.velocitypowered.api.plugin.PluginContainer
import com.velocitypowered.api.plugin.PluginDescription
import com.velocitypowered.api.plugin.PluginManager
import com.velocitypowered.api.proxy.ProxyServer
import io.papermc.paper.plugin.bootstrap.PluginProviderContext
import io.papermc.paper.plugin.configuration.PluginMeta
import org.bukkit.Bukkit
import org.bukkit.Server
import org.bukkit.plugin.java.JavaPlugin
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import su.galmetia.slib.api.command.McConsoleSource
import su.galmetia.voice.api.addon.AddonsLoader
import su.galmetia.voice.api.proxy.PlasmoVoiceProxy
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.api.server.PlasmoVoiceServer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.BuildConstants
import su.galmetia.voice.groups.GroupsAddon
import su.galmetia.voice.groups.protocol.*
import su.galmetia.voice.groups.proxy.VelocityEntryPoint
import su.galmetia.voice.groups.server.PaperBootstrap

/**
 * The host's part for the groups addon: builds the voice host stand-in and the platform
 * (args: paper|velocity|bungee, then the voice host version, or "none" for no host plug-in),
 * starts the addon through its real entry point, then reads lines from standard input:
 *
 *   connect <player> [server]         a player joins with a voice client (the client end listens)
 *   disconnect <player>               the player's voice client disconnects and the player leaves
 *   grant <player> <node> [false]     grants (or revokes) a permission; "op <player>" makes an operator
 *   request <player> <kind> [args]    the player's client sends one channel request:
 *       handshake [version min] | state | browse | candidates <query> | create
 *       | join <group> [password] | leave | kick|ban|unban|transfer|invite|cancel-invite <player>
 *       | decline <group> | delete | settings name=..;password=..;permissions=a,b;persistent=true
 *   command <player|console> <line>   a typed command, e.g. "groups join group:Alice_crew secret"
 *   suggest <player|console> <line>   the completions offered for a partly typed command
 *   stop                              unloads the addon
 *
 * Groups are named by name (the player's own group for kick, ban, ... ); "group:<name>" in a typed
 * command stands for that group's id ("_" for a space in the name). Every reply, pushed state and chat message is printed.
 */
private lateinit var host: PlasmoBaseVoiceServer
/**
 * A function rather than a value, so each call asks the platform class for its addon loader at
 * that moment; each start function assigns it.
 */
private lateinit var loader: () -> AddonsLoader
/**
 * Replaced by each start function with that platform's way of taking the addon down, which the
 * `stop` line calls.
 */
private var stopAddon: () -> Unit = {}
/**
 * Shared request counter; incrementAndGet makes the first id "r1", then "r2" and so on, so each
 * reply can be matched to its request.
 */
private val requestIds = AtomicInteger()

fun main(args: Array<String>) {
    // With no arguments the run uses Paper and host version 2.2.0.
    val platform = args.getOrElse(0) { "paper" }
    // "none" here means the host plug-in is not registered on Paper and is not reported on
    // Velocity.
    val version = args.getOrElse(1) { "2.2.0" }
    // Prints the chosen platform and version first, so each transcript states its setup.
    println("== $platform, voice host ${version}")
    when (platform) {
        "paper" -> startPaper(version)
        "velocity" -> startVelocity(version)
        "bungee" -> startBungee(version)
        else -> error("unknown platform $platform")
    }
    // Read only after a start function ran, because the loader is looked up through what that
    // function assigned.
    val loaded = loader().getAddon(BuildConstants.ADDON_ID).isPresent
    println("addon loaded: $loaded")

    // readLine returns null at the end of input, which ends the sequence and the run.
    for (raw in generateSequence(::readLine)) {
        // Surrounding spaces are dropped for matching, and blank lines are skipped without an
        // echo.
        val line = raw.trim()
        if (line.isEmpty()) continue
        // Every non-blank line is echoed, including # notes, so the output reads as a transcript.
        println("> $line")
        // Lines starting with # are shown but never run, so scripts can carry remarks.
        if (line.startsWith("#")) continue
        try {
            // Suggest lines keep their trailing spaces, because "groups " with a space asks for
            // the next argument while "groups" asks to complete the word itself.
            run(if (line.startsWith("suggest ")) raw.trimStart() else line)
        } catch (e: Exception) {
            // A failing line, such as one naming a player who is not connected, prints its message
            // and the loop continues with the next line.
            println("  ! ${e.message}")
        }
        // pushes made outside a channel request come from the addon's flush loop
        Thread.sleep(50)
    }
}

/**
 * Dispatches on the first word; a line with too few words throws an index error, which main
 * prints.
 */
private fun run(line: String) {
    // Split on single spaces only, so a doubled space yields an empty word in that position.
    val words = line.split(" ")
    when (words[0]) {
        "connect" -> connect(words[1], words.getOrNull(2))
        "disconnect" -> host.disconnect(player(words[1]))
        "grant" -> player(words[1]).instance.setPermission(words[2], words.getOrNull(3) != "false")
        "op" -> player(words[1]).instance.setOp(true)
        "request" -> request(player(words[1]), words[2], words.drop(3))
        "command" -> host.commandManager.execute(source(words[1]), withGroupIds(words.drop(2).joinToString(" ")))
        "suggest" -> println("  suggestions: " + host.commandManager.suggest(source(words[1]), withGroupIds(line.substringAfter(words[1] + " "))))
        "stop" -> stopAddon().also { println("addon loaded: " + loader().getAddon(BuildConstants.ADDON_ID).isPresent) }
        else -> println("  ? unknown line")
    }
}

// region platforms

private class VoiceHostPlugin(version: String) : JavaPlugin() {
    /**
     * Reported under the name PlasmoVoice with the requested version, so the groups plug-in can
     * find the host plug-in and read its version.
     */
    init {
        pluginMeta = PluginMeta("PlasmoVoice", version)
    }
}

/**
 * Paper setup: sets up the voice server and a Bukkit server, then loads the groups plug-in through
 * its bootstrap.
 */
private fun startPaper(version: String) {
    host = PlasmoVoiceServer()
    loader = { PlasmoVoiceServer.getAddonsLoader() }
    val server = Server()
    // Registered with Bukkit before any plug-in is added, so code that goes through Bukkit reaches
    // this server.
    Bukkit.setServer(server)
    // With "none" no host plug-in exists, and the printed enabled state shows how the groups
    // plug-in reacts to that.
    if (version != "none") {
        val voicePlugin = VoiceHostPlugin(version)
        server.pluginManager.addPlugin("PlasmoVoice", voicePlugin)
        server.pluginManager.enablePlugin(voicePlugin)
    }
    // The plug-in is created by its bootstrap's createPlugin, as Paper does for bootstrapped
    // plug-ins.
    val plugin = PaperBootstrap().createPlugin(object : PluginProviderContext {})
    server.pluginManager.addPlugin(BuildConstants.ADDON_ID, plugin)
    server.pluginManager.enablePlugin(plugin)
    println("groups plug-in enabled: " + server.pluginManager.isPluginEnabled(plugin))
    // On this platform `stop` disables the plug-in through the plugin manager.
    stopAddon = { server.pluginManager.disablePlugin(plugin) }
}

/**
 * Velocity setup: builds a proxy whose plugin manager can report the host plug-in, then runs the
 * injected entry point.
 */
private fun startVelocity(version: String) {
    host = PlasmoVoiceProxy()
    loader = { PlasmoVoiceProxy.getAddonsLoader() }
    val description = PluginDescription { Optional.of(version) }
    val container = PluginContainer { description }
    val proxy = object : ProxyServer {
        // Only the id "plasmovoice" is answered, and only when a version was given; every other
        // id, or "none", yields empty.
        override fun getPluginManager() = PluginManager { id ->
            if (id == "plasmovoice" && version != "none") Optional.of(container) else Optional.empty()
        }
    }
    // Guice builds the entry point with the proxy and a logger bound, since it takes them by
    // injection.
    val entryPoint = Guice.createInjector(Module { binder ->
        binder.bind(ProxyServer::class.java).toInstance(proxy)
        binder.bind(Logger::class.java).toInstance(LoggerFactory.getLogger("pv-addon-groups"))
    }).getInstance(VelocityEntryPoint::class.java)
    // The proxy-initialize event is fired directly; nothing else would fire it here.
    entryPoint.onProxyInitialization(ProxyInitializeEvent())
    // If the addon is still present it is unloaded through the loader; if not, stop does nothing.
    stopAddon = { loader().getAddon(BuildConstants.ADDON_ID).ifPresent { loader().unload(it) } }
}

private fun startBungee(version: String) {
    host = PlasmoVoiceProxy()
    loader = { PlasmoVoiceProxy.getAddonsLoader() }
    // BungeeHost.start does this platform's setup and returns the function that stops the addon.
    stopAddon = BungeeHost.start(version)
}

// endregion

private fun connect(name: String, serverName: String?) {
    // The host returns the connected voice player, whose instance carries the client-side
    // channels.
    val player = host.connect(name, serverName)
    // Listening starts right after the connect, so each reply or push on CHANNEL_KEY for this
    // player is printed under their name.
    host.addonChannels.client(player.instance).listen(CHANNEL_KEY) { data -> printReceived(name, data) }
    println("  ${name} connected${serverName?.let { " on $it" } ?: ""}")
}

/**
 * Throws IllegalArgumentException for a name that is not connected, which main prints as "! <name>
 * is not connected".
 */
private fun player(name: String): VoicePlayer =
    host.playerManager.getPlayerByName(name).orElseThrow { IllegalArgumentException("$name is not connected") }

/**
 * "console" selects the console as command source; any other word must name a connected player.
 */
private fun source(name: String) = if (name == "console") McConsoleSource() else player(name).instance

/**
 * Throws when the addon is absent, for instance after `stop`.
 */
private fun addon(): GroupsAddon =
    loader().getAddon(BuildConstants.ADDON_ID).orElseThrow { IllegalStateException("the addon is not loaded") } as GroupsAddon

/**
 * A current group matching the name without regard to case wins; otherwise the text is parsed as a
 * UUID, and failing that a name-based UUID of its bytes is used, so an unknown name still gives
 * the same id each time.
 */
private fun groupId(name: String): UUID =
    addon().groupManager.groups.firstOrNull { it.name.equals(name, ignoreCase = true) }?.id
        ?: runCatching { UUID.fromString(name) }.getOrElse { UUID.nameUUIDFromBytes(name.toByteArray()) }

/**
 * The name-based UUID of "OfflinePlayer:<name>" in UTF-8, as offline-mode servers use, so players
 * can be named without being connected.
 */
private fun playerId(name: String): UUID =
    UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(StandardCharsets.UTF_8))

/**
 * Falls back to UUID(0, 0) when the player is in no group, so the request is still sent and the
 * addon's answer is printed.
 */
private fun ownGroupId(player: VoicePlayer): UUID =
    addon().groupManager.getPlayerGroup(player.instance.uuid)?.id ?: UUID(0, 0)

/**
 * Example: "groups join group:Alice_crew secret" turns "Alice_crew" into "Alice crew", looks up
 * its id and writes the id in its place; the match ends at the first space.
 */
private fun withGroupIds(line: String): String =
    Regex("group:([^ ]+)").replace(line) { groupId(it.groupValues[1].replace('_', ' ')).toString() }

private fun request(player: VoicePlayer, kind: String, args: List<String>) {
    val rest = args.joinToString(" ")
    // Lazy, so the own group is looked up only by kinds that use it, and kinds such as handshake
    // or create still work when the addon is absent.
    val own by lazy { ownGroupId(player) }
    when (kind) {
        "handshake" -> send(player, HandshakeRequest(args.getOrElse(0) { "1" }.toInt(), args.getOrElse(1) { "1" }.toInt()), HandshakeRequest.serializer())
        "state" -> send(player, StateRequest, StateRequest.serializer())
        "browse" -> send(player, BrowseRequest, BrowseRequest.serializer())
        "candidates" -> send(player, InviteCandidatesRequest(rest), InviteCandidatesRequest.serializer())
        "create" -> send(player, CreateRequest, CreateRequest.serializer())
        "join" -> send(player, JoinRequest(groupId(args.dropLastIf(args.size > 1).joinToString(" ")), args.lastOrNull().takeIf { args.size > 1 }), JoinRequest.serializer())
        "leave" -> send(player, LeaveRequest, LeaveRequest.serializer())
        "kick" -> send(player, KickRequest(own, playerId(rest)), KickRequest.serializer())
        "ban" -> send(player, BanRequest(own, playerId(rest)), BanRequest.serializer())
        "unban" -> send(player, UnbanRequest(own, playerId(rest)), UnbanRequest.serializer())
        "transfer" -> send(player, TransferRequest(own, playerId(rest)), TransferRequest.serializer())
        "invite" -> send(player, InviteRequest(own, playerId(rest)), InviteRequest.serializer())
        "cancel-invite" -> send(player, CancelInviteRequest(own, playerId(rest)), CancelInviteRequest.serializer())
        "decline" -> {
            // Finds this player's pending invite from the named group; with none, UUID(0, 0) is
            // sent as the invite id.
            val invite = addon().groupManager.getPlayerInvites(player.instance.uuid).firstOrNull { it.groupId == groupId(rest) }
            send(player, DeclineInviteRequest(invite?.id ?: UUID(0, 0)), DeclineInviteRequest.serializer())
        }
        "delete" -> send(player, DeleteRequest(own), DeleteRequest.serializer())
        "settings" -> {
            // Example: "name=Crew;password=x" gives name "Crew" and password "x"; keys are
            // trimmed, values are kept as typed, and pieces without '=' are dropped.
            val fields = rest.split(";").filter { "=" in it }.associate { it.substringBefore("=").trim() to it.substringAfter("=") }
            // Fields missing from the line are sent as null. "permissions=" splits to [""], and
            // removing "" leaves an empty set; persistent accepts only "true" or "false" and
            // throws otherwise.
            send(player, UpdateSettingsRequest(
                own,
                name = fields["name"],
                password = fields["password"],
                permissions = fields["permissions"]?.split(",")?.toSet()?.minus(""),
                persistent = fields["persistent"]?.toBooleanStrict(),
            ), UpdateSettingsRequest.serializer())
        }
        else -> println("  ? unknown request $kind")
    }
}

/**
 * For join, ["Alice", "crew", "secret"] keeps ["Alice", "crew"] as the group name and "secret" as
 * the password; a single word is the name with no password.
 */
private fun List<String>.dropLastIf(condition: Boolean) = if (condition) dropLast(1) else this

private fun <T> send(player: VoicePlayer, request: T, serializer: KSerializer<T>) {
    // The type is the request's serial name, which is the key the receiving side decodes by, and
    // each call takes a fresh request id.
    val message = ChannelMessage(serializer.descriptor.serialName, "r${requestIds.incrementAndGet()}", channelMsgPack.encodeToByteArray(serializer, request))
    // Printed before sending, so the outgoing line comes before any reply it causes.
    println("  => ${player.instance.name} sends ${message.type} [${message.requestId}] $request")
    // The wrapper is encoded again as a whole before sending, and printReceived reverses this in
    // two steps.
    host.addonChannels.client(player.instance).send(CHANNEL_KEY, channelMsgPack.encodeToByteArray(ChannelMessage.serializer(), message))
}

/**
 * Decoders keyed by serial name, the same value that send writes into a message's type.
 */
private val decoders: Map<String, KSerializer<*>> = listOf(
    GroupsStateChanged.serializer(), GroupsState.serializer(), BrowseResponse.serializer(), HandshakeResponse.serializer(),
    InviteCandidatesResult.serializer(), CreateResult.serializer(), JoinResult.serializer(), LeaveResult.serializer(),
    KickResult.serializer(), BanResult.serializer(), UnbanResult.serializer(), TransferResult.serializer(),
    InviteResult.serializer(), CancelInviteResult.serializer(), DeclineInviteResult.serializer(), DeleteResult.serializer(),
    UpdateSettingsResult.serializer(),
).associateBy { it.descriptor.serialName }

private fun printReceived(name: String, data: ByteArray) {
    // First decodes the outer ChannelMessage to learn the type and request id.
    val message = channelMsgPack.decodeFromByteArray(ChannelMessage.serializer(), data)
    // A type missing from decoders leaves value null, and the line then prints "null".
    val value = decoders[message.type]?.let { channelMsgPack.decodeFromByteArray(it, message.payload) }
    // State and list results are printed in compact text; any other decoded value uses its
    // toString.
    val text = when (value) {
        is GroupsStateChanged -> describe(value.state)
        is GroupsState -> describe(value)
        is BrowseResponse -> value.groups.joinToString(prefix = "[", postfix = "]") { describe(it) }
        is InviteCandidates -> value.players.joinToString(prefix = "[", postfix = "]") { it.name } + if (value.hasMore) " +more" else ""
        else -> value.toString()
    }
    // A request id marks the reply to that request; a message without one is a push.
    val tag = message.requestId?.let { "reply [$it]" } ?: "push"
    println("  <= $name $tag ${message.type}: $text")
}

/**
 * Offline members are marked, since groups keep members who have left the server.
 */
private fun describe(player: GroupPlayer) = player.name + if (player.online) "" else " (offline)"

/**
 * Example: "'Crew' owner=Alice 2/3 password persistent OPEN", with one word added per set flag and
 * the join state last.
 */
private fun describe(summary: GroupSummary) =
    "'${summary.name}' owner=${summary.owner?.name} ${summary.onlineCount}/${summary.totalCount}" +
        (if (summary.hasPassword) " password" else "") + (if (summary.persistent) " persistent" else "") +
        (if (summary.hasPermissions) " permissions" else "") + " ${summary.joinState}"

/**
 * One line per state: the current group or "group=none", then invites and capabilities.
 */
private fun describe(state: GroupsState): String {
    // Actions are sorted so the output does not depend on set order, and empty permission, ban and
    // invite lists are left out.
    val group = state.current?.let { details ->
        "group=" + describe(details.summary) +
            " members=" + details.members.joinToString(prefix = "[", postfix = "]") { describe(it) } +
            " actions=" + details.actions.sorted().joinToString(",") +
            (details.password?.let { " password=$it" } ?: "") +
            (details.permissions?.takeIf { it.isNotEmpty() }?.let { " permissions=$it" } ?: "") +
            (details.banned?.takeIf { it.isNotEmpty() }?.let { list -> " banned=" + list.map { it.name } } ?: "") +
            (details.sentInvites?.takeIf { it.isNotEmpty() }?.let { list -> " invited=" + list.map { it.name } } ?: "")
    } ?: "group=none"
    // Each pending invite is shown as the group name and the inviter.
    val invites = state.invites.joinToString(prefix = "[", postfix = "]") { "'${it.group.name}' from ${it.from.name}" }
    val caps = state.capabilities
    // Shows which features the capabilities report and the allowed name length as a min..max
    // range.
    return "$group invites=$invites canCreate=${caps.canCreate} canBrowse=${caps.canBrowse} " +
        "name=${caps.minNameLength}..${caps.maxNameLength} remoteSearch=${caps.canRemoteInviteSearch}"
}
