package su.galmetia.voice.platform.forge;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.client.gui.VoiceSettingsScreen;
import su.galmetia.voice.platform.forge.client.hud.GroupHud;
import su.galmetia.voice.platform.forge.client.lang.VoiceLang;
import su.galmetia.voice.platform.forge.network.groups.GroupsChannel;

/**
 * The client start: joins {@link ClientGroups} to the groups channel both ways, says hello on each
 * connection to a server, and registers the group HUD, the groups tab of the settings screen and
 * the translations.
 */
@SideOnly(Side.CLIENT)
public final class VoiceForgeClient {
    private static volatile VoiceForgeClient instance;

    private final GroupsChannel channel;
    private final ClientState state;

    public VoiceForgeClient(GroupsChannel channel) {
        File configDir = new File(Minecraft.func_71410_x().field_71412_D, "config");
        this.channel = channel;
        this.state = new ClientState(new File(configDir, "voice-client.properties"));

        ClientGroups groups = ClientGroups.get();
        channel.setClientListener(groups::accept);
        groups.setSender(channel::sendToServer);
        FMLCommonHandler.instance().bus().register(this);

        MinecraftForge.EVENT_BUS.register(new GroupHud(state));
        VoiceSettingsScreen.registerGroupsTab();
        VoiceLang.register(new File(configDir, "voice-lang"));
        instance = this;
    }

    /** The running client start, or null. */
    public static VoiceForgeClient get() {
        return instance;
    }

    public ClientState state() {
        return state;
    }

    /** A new connection starts without the last server's groups and announces groups support. */
    @SubscribeEvent
    public void connected(FMLNetworkEvent.ClientConnectedToServerEvent event) {
        ClientGroups.get().reset();
        channel.sendHello();
    }
}
