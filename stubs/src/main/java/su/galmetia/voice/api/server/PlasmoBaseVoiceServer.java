/*
 * Stand-in for the voice host (the host is not served here), what its server and proxy share: event
 * bus, players, permissions, addon channels and commands. The connect/disconnect methods are the
 * host's own doing (a player joins with a voice client, or leaves), used by the examples.
 */
package su.galmetia.voice.api.server;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import su.galmetia.slib.api.command.McCommandManager;
import su.galmetia.slib.api.entity.player.McGameProfile;
import su.galmetia.slib.api.entity.player.McPlayer;
import su.galmetia.slib.api.permission.PermissionManager;
import su.galmetia.voice.api.event.EventBus;
import su.galmetia.voice.api.server.channel.AddonChannels;
import su.galmetia.voice.api.server.connection.UdpServerConnection;
import su.galmetia.voice.api.server.event.connection.UdpClientConnectedEvent;
import su.galmetia.voice.api.server.event.connection.UdpClientDisconnectedEvent;
import su.galmetia.voice.api.server.player.VoicePlayer;
import su.galmetia.voice.api.server.player.VoicePlayerManager;

public abstract class PlasmoBaseVoiceServer {
    private final EventBus eventBus = new EventBus();
    private final VoicePlayerManager playerManager = new VoicePlayerManager();
    private final PermissionManager permissionManager = new PermissionManager();
    private final AddonChannels addonChannels = new AddonChannels();
    private final McCommandManager commandManager = new McCommandManager();

    public EventBus getEventBus() {
        return eventBus;
    }

    public VoicePlayerManager getPlayerManager() {
        return playerManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public AddonChannels getAddonChannels() {
        return addonChannels;
    }

    public McCommandManager getCommandManager() {
        return commandManager;
    }

    /** A player joins with a voice client: online, with a client end, UDP connected. */
    public VoicePlayer connect(String name, String serverName) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        McPlayer instance = new McPlayer(new McGameProfile(id, name, java.util.List.of()), permissionManager);
        instance.setServerName(serverName);
        VoicePlayer player = new VoicePlayer(instance);
        player.setVoiceChat(true);
        playerManager.add(player);
        addonChannels.client(instance);
        eventBus.fire(new UdpClientConnectedEvent(new UdpServerConnection(player)));
        return player;
    }

    /** The player's voice client disconnects and the player leaves. */
    public void disconnect(VoicePlayer player) {
        player.setVoiceChat(false);
        eventBus.fire(new UdpClientDisconnectedEvent(new UdpServerConnection(player)));
        addonChannels.disconnect(player.getInstance());
        playerManager.remove(player.getInstance().getUuid());
    }
}
