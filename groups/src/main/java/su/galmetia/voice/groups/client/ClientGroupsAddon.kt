package su.galmetia.voice.groups.client

import java.io.File
import kotlinx.coroutines.launch
import su.galmetia.voice.api.addon.AddonInitializer
import su.galmetia.voice.api.addon.AddonLoaderScope
import su.galmetia.voice.api.addon.InjectPlasmoVoice
import su.galmetia.voice.api.addon.annotation.Addon
import su.galmetia.voice.api.client.PlasmoVoiceClient
import su.galmetia.voice.api.client.event.connection.VoiceClientConnectedEvent
import su.galmetia.voice.api.client.event.connection.VoiceClientDisconnectedEvent
import su.galmetia.voice.api.event.EventSubscribe
import su.galmetia.voice.groups.BuildConstants
import su.galmetia.voice.groups.client.channel.ChannelClient
import su.galmetia.voice.groups.client.service.GroupsClient
import su.galmetia.voice.groups.client.service.NetworkGroupsService
import su.galmetia.voice.groups.protocol.CHANNEL_KEY

/**
 * The client side of the groups addon, loaded by the voice client. It opens the groups channel,
 * makes the [NetworkGroupsService] the service of [GroupsClient], loads the client config from the
 * addon's config folder, and handshakes each time the voice connection comes up.
 */
@Addon(
    id = BuildConstants.ADDON_ID,
    scope = AddonLoaderScope.CLIENT,
    version = BuildConstants.VERSION,
)
class ClientGroupsAddon : AddonInitializer {
    @InjectPlasmoVoice
    private lateinit var voiceClient: PlasmoVoiceClient

    private lateinit var channel: ChannelClient
    lateinit var service: NetworkGroupsService
        private set

    override fun onAddonInitialize() {
        channel = ChannelClient(voiceClient, CHANNEL_KEY)
        service = NetworkGroupsService(channel, voiceClient)
        GroupsClient.service = service
        GroupsClient.loadConfig(File(voiceClient.configFolder, "addons/groups/client.toml"))
        voiceClient.eventBus.register(this, this)
    }

    override fun onAddonShutdown() {
        voiceClient.eventBus.unregister(this)
        service.reset()
        channel.shutdown()
    }

    @EventSubscribe
    fun onConnected(event: VoiceClientConnectedEvent) {
        GroupsClient.scope.launch { service.handshake() }
    }

    @EventSubscribe
    fun onDisconnected(event: VoiceClientDisconnectedEvent) {
        service.reset()
    }
}
