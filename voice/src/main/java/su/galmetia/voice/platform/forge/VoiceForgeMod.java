package su.galmetia.voice.platform.forge;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import su.galmetia.voice.platform.forge.network.groups.GroupsChannel;

/**
 * The mod start: the groups channel on init (both sides), the server side for each server run.
 * The client side starts from {@link #init} as well, in its own class.
 */
@Mod(modid = "plasmovoice", acceptableRemoteVersions = "*")
public final class VoiceForgeMod {
    static final Logger LOGGER = LogManager.getLogger("voice groups");

    private GroupsChannel channel;
    private ForgeGroupsServer server;

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        channel = new GroupsChannel(LOGGER);
        if (FMLCommonHandler.instance().getSide().isClient()) new VoiceForgeClient(channel);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        server = new ForgeGroupsServer(event.getServer(), channel, LOGGER);
        event.registerServerCommand(server.command());
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        if (server != null) server.stop();
        server = null;
    }
}
