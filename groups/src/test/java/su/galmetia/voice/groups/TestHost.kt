/*
 * Runs an in-process Paper server with the voice plugin at a chosen version and the groups plugin,
 * and gives tests channel clients that talk to the groups addon. PaperHost registers its server
 * with Bukkit and builds the groups plugin before init adds and enables both plugins, voice first.
 * A Client owns one player's end of the addon channels. It wraps each typed request in a
 * ChannelMessage tagged with the serializer's serial name and a counter id. Its listener files
 * incoming messages with an id as replies and those without as GroupsStateChanged pushes. The
 * extension functions at the end wrap request for each protocol call.
 */
package su.galmetia.voice.groups

import io.papermc.paper.plugin.bootstrap.PluginProviderContext
import io.papermc.paper.plugin.configuration.PluginMeta
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.KSerializer
import org.bukkit.Bukkit
import org.bukkit.Server
import org.bukkit.plugin.java.JavaPlugin
import su.galmetia.voice.api.addon.AddonsLoader
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.api.server.PlasmoVoiceServer
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.protocol.CHANNEL_KEY
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.GroupsState
import su.galmetia.voice.groups.protocol.GroupsStateChanged
import su.galmetia.voice.groups.protocol.HandshakeRequest
import su.galmetia.voice.groups.protocol.HandshakeResponse
import su.galmetia.voice.groups.protocol.channelMsgPack
import su.galmetia.voice.groups.server.PaperBootstrap

/** The host's part in tests: a Paper server with the voice host plug-in and the groups plug-in. */
class PaperHost(version: String = "2.2.0") {
    val voice = PlasmoVoiceServer()
    /**
     * The server is registered with Bukkit as soon as it is built, ahead of the plugin creation on
     * the next line and the enabling in init.
     */
    val server = Server().also(Bukkit::setServer)
    val plugin: JavaPlugin = PaperBootstrap().createPlugin(object : PluginProviderContext {})

    init {
        val voicePlugin = object : JavaPlugin() {}
        // The version comes from the constructor, so a test can give the voice plugin a version
        // other than the default "2.2.0".
        voicePlugin.pluginMeta = PluginMeta("PlasmoVoice", version)
        server.pluginManager.addPlugin("PlasmoVoice", voicePlugin)
        // The voice plugin is enabled before the groups plugin is even added, so it is already
        // enabled when the groups plugin's enable runs.
        server.pluginManager.enablePlugin(voicePlugin)
        server.pluginManager.addPlugin("pv-addon-groups", plugin)
        server.pluginManager.enablePlugin(plugin)
    }

    val loader: AddonsLoader get() = PlasmoVoiceServer.getAddonsLoader()
    /**
     * Looked up through the loader on every read; an addon not loaded gives null, and an addon of
     * another type under this id would fail the cast.
     */
    val addon: GroupsAddon? get() = loader.getAddon(BuildConstants.ADDON_ID).orElse(null) as GroupsAddon?

    fun stop() = server.pluginManager.disablePlugin(plugin)

    /**
     * Unless handshake is false, the client sends a fixed HandshakeRequest at creation and drops
     * the response; pass false to exercise behaviour before any handshake.
     */
    fun client(name: String, handshake: Boolean = true) = Client(voice, voice.connect(name, null)).also {
        if (handshake) it.request(HandshakeRequest(1, 1), HandshakeRequest.serializer(), HandshakeResponse.serializer())
    }
}

/** A player's client stand-in on the groups channel: sends requests, keeps replies and pushes. */
class Client(private val voice: PlasmoBaseVoiceServer, val player: VoicePlayer) {
    private val end = voice.addonChannels.client(player.instance)
    private val replies = CopyOnWriteArrayList<ChannelMessage>()
    /**
     * The listener appends pushes while a test thread reads them through lastPush, hence the
     * copy-on-write list.
     */
    val pushes = CopyOnWriteArrayList<GroupsState>()
    /**
     * Pre-incremented in request, so the first request id is "1", the next "2", and so on.
     */
    private var ids = 0

    init {
        end.listen(CHANNEL_KEY) { data ->
            val message = channelMsgPack.decodeFromByteArray(ChannelMessage.serializer(), data)
            // A null request id marks a server push; only the state inside its GroupsStateChanged
            // payload is kept.
            if (message.requestId == null) {
                pushes += channelMsgPack.decodeFromByteArray(GroupsStateChanged.serializer(), message.payload).state
            } else {
                replies += message
            }
        }
    }

    val id get() = player.instance.uuid

    /** Sends [request]; the reply (handled on this thread) or null when none came. */
    fun <Q, R> request(request: Q, requestSerializer: KSerializer<Q>, responseSerializer: KSerializer<R>): R? {
        val requestId = "${++ids}"
        val message = ChannelMessage(requestSerializer.descriptor.serialName, requestId, channelMsgPack.encodeToByteArray(requestSerializer, request))
        end.send(CHANNEL_KEY, channelMsgPack.encodeToByteArray(ChannelMessage.serializer(), message))
        // The reply is looked up once, straight after send, with no waiting; it is found only if
        // the listener stored it during send. Replies are never removed, and with a repeated id
        // the earliest one wins.
        return replies.firstOrNull { it.requestId == requestId }?.let { channelMsgPack.decodeFromByteArray(responseSerializer, it.payload) }
    }

    /** Waits a little for pushes that come from the listener's flush loop. */
    fun lastPush(): GroupsState? {
        // Polls up to 50 times at 10 ms, about half a second. It returns the newest push as soon
        // as the list is non-empty, even when that push came before the call.
        repeat(50) { if (pushes.isNotEmpty()) return pushes.last(); Thread.sleep(10) }
        return pushes.lastOrNull()
    }
}

/**
 * The !! turns a missing reply into a NullPointerException, so a test fails at once when the
 * server does not answer.
 */
fun Client.state() = request(su.galmetia.voice.groups.protocol.StateRequest, su.galmetia.voice.groups.protocol.StateRequest.serializer(), GroupsState.serializer())!!
fun Client.create() = request(su.galmetia.voice.groups.protocol.CreateRequest, su.galmetia.voice.groups.protocol.CreateRequest.serializer(), su.galmetia.voice.groups.protocol.CreateResult.serializer())
/**
 * Throws when the player is in no group, because current is then null.
 */
fun Client.groupId() = state().current!!.summary.id
fun Client.join(group: java.util.UUID, password: String? = null) = request(
    su.galmetia.voice.groups.protocol.JoinRequest(group, password),
    su.galmetia.voice.groups.protocol.JoinRequest.serializer(),
    su.galmetia.voice.groups.protocol.JoinResult.serializer(),
)
fun Client.settings(request: su.galmetia.voice.groups.protocol.UpdateSettingsRequest) = request(
    request, su.galmetia.voice.groups.protocol.UpdateSettingsRequest.serializer(), su.galmetia.voice.groups.protocol.UpdateSettingsResult.serializer(),
)
/**
 * grant("create") sets the permission "pv.addon.groups.create" to true on the player's instance.
 */
fun Client.grant(permission: String, value: Boolean = true) = player.instance.setPermission("pv.addon.groups.$permission", value)
