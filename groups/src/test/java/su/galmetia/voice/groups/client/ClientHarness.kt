/*
 * Builds a voice server and Alex's voice client on a fresh temp folder. The groups server addon is
 * loaded only when asked for. Minecraft is started with Alex as the user, and the client groups
 * addon is loaded into Alex's client. connect joins Alex to the server in "lobby". player adds
 * another named client with its own NetworkGroupsService, and awaitStatus waits for Alex's service
 * to leave UNAVAILABLE.
 */
package su.galmetia.voice.groups.client

import java.nio.file.Files
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.User
import su.galmetia.voice.api.client.PlasmoVoiceClient
import su.galmetia.voice.api.server.PlasmoVoiceServer
import su.galmetia.voice.groups.client.channel.ChannelClient
import su.galmetia.voice.groups.client.service.GroupsStatus
import su.galmetia.voice.groups.client.service.NetworkGroupsService
import su.galmetia.voice.groups.protocol.CHANNEL_KEY
import su.galmetia.voice.groups.server.ServerGroupsAddon

/** The hosts' part for the client tests: a voice server (with or without the groups addon) and Alex's client. */
class ClientHarness(withServerAddon: Boolean = true) {
    val server = PlasmoVoiceServer()
    /**
     * Config folder for Alex's client and for every client made by player, so they all share one
     * addons folder.
     */
    val folder = Files.createTempDirectory("groups-test").toFile()
    val voiceClient = PlasmoVoiceClient(folder)
    val addon = ClientGroupsAddon()
    val service: NetworkGroupsService get() = addon.service

    init {
        // Loaded into the global addons loader before Alex connects, so the server side can answer
        // the handshake that connecting starts.
        if (withServerAddon) PlasmoVoiceServer.getAddonsLoader().load(ServerGroupsAddon())
        Minecraft.start(User(id("Alex"), "Alex"))
        voiceClient.addonsLoader.load(addon)
    }

    fun connect() = voiceClient.connect(server.addonChannels.client(server.connect("Alex", "lobby").instance))

    /** Another player with his own voice client and groups service. */
    fun player(name: String): NetworkGroupsService {
        val client = PlasmoVoiceClient(folder)
        // The service is built on the channel before the client connects.
        val service = NetworkGroupsService(ChannelClient(client, CHANNEL_KEY), client)
        client.connect(server.addonChannels.client(server.connect(name, "lobby").instance))
        return service
    }

    fun awaitStatus(): GroupsStatus {
        // Polls every 10 ms for up to 7 seconds and returns whatever status stands then; a server
        // that never answers yields UNAVAILABLE after the full wait.
        val until = System.currentTimeMillis() + 7000
        while (service.status == GroupsStatus.UNAVAILABLE && System.currentTimeMillis() < until) Thread.sleep(10)
        return service.status
    }

    companion object {
        /**
         * The UUID is derived from the name, e.g. "OfflinePlayer:Bo", so the same name always
         * gives the same id and tests can name players by id("Bo").
         */
        fun id(name: String): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    }
}
