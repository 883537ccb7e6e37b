package su.galmetia.voice.groups.util

import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.api.server.player.VoicePlayer

/**
 * Collects the online players a player can see: every player the voice host knows, the viewer
 * included.
 */
class PlayerCollector(private val voiceServer: PlasmoBaseVoiceServer) {
    fun getVisibleOnlinePlayers(viewer: VoicePlayer): Collection<VoicePlayer> =
        voiceServer.playerManager.players
}
