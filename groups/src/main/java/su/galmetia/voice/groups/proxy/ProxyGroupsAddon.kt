package su.galmetia.voice.groups.proxy

import su.galmetia.voice.api.addon.AddonLoaderScope
import su.galmetia.voice.api.addon.InjectPlasmoVoice
import su.galmetia.voice.api.addon.annotation.Addon
import su.galmetia.voice.api.proxy.PlasmoVoiceProxy
import su.galmetia.voice.groups.BuildConstants
import su.galmetia.voice.groups.GroupsAddon
import su.galmetia.voice.groups.channel.InviteSearch
import su.galmetia.voice.groups.util.PlayerCollector

/** The groups addon on a proxy, where a player's server is known, so invite search is offered. */
@Addon(id = BuildConstants.ADDON_ID, scope = AddonLoaderScope.PROXY, version = BuildConstants.VERSION)
class ProxyGroupsAddon : GroupsAddon() {
    @field:InjectPlasmoVoice
    override lateinit var voiceServer: PlasmoVoiceProxy

    override fun inviteSearch(playerCollector: PlayerCollector): InviteSearch =
        InviteSearch(playerCollector) { it.instance.serverName }
}
