/* Stand-in for FML 1.7.10's server-starting lifecycle event: the server and command registration. */
package cpw.mods.fml.common.event;

import net.minecraft.command.CommandBase;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void registerServerCommand(CommandBase command) {
        server.func_71187_D().func_71560_a(command);
    }
}
