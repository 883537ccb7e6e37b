/*
 * Game-server entry point of the addon, loaded with the SERVER scope; unlike the proxy addon, it
 * does not override inviteSearch.
 */
package su.galmetia.voice.groups.server

import su.galmetia.voice.api.addon.AddonLoaderScope
import su.galmetia.voice.api.addon.InjectPlasmoVoice
import su.galmetia.voice.api.addon.annotation.Addon
import su.galmetia.voice.api.server.PlasmoVoiceServer
import su.galmetia.voice.groups.BuildConstants
import su.galmetia.voice.groups.GroupsAddon

/** The groups addon on a game server. */
@Addon(id = BuildConstants.ADDON_ID, scope = AddonLoaderScope.SERVER, version = BuildConstants.VERSION)
class ServerGroupsAddon : GroupsAddon() {
    /**
     * Injected into the backing field; reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @field:InjectPlasmoVoice
    override lateinit var voiceServer: PlasmoVoiceServer
}
