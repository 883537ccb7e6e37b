/*
 * Stand-in for the game's server (Minecraft is not served here): it holds the values the program
 * reads through the members it calls, a data folder, the command handler, the player list, the
 * console (recording what it is sent) and a tick that fires FML's server tick events.
 */
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.IChatComponent;

public class MinecraftServer implements ICommandSender {
    private final int players;
    private final boolean onlineMode;
    private final String version;
    private File dataDir = new File(".");
    private final CommandHandler commands = new CommandHandler();
    private final ServerConfigurationManager playerList = new ServerConfigurationManager(this);
    /** Chat lines sent to the console, oldest first (the host reads them). */
    public final List<IChatComponent> received = new ArrayList<>();

    public MinecraftServer(int players, boolean onlineMode, String version) {
        this.players = players;
        this.onlineMode = onlineMode;
        this.version = version;
    }

    /** A 1.7.10 server whose files live in {@code dataDir}. */
    public MinecraftServer(File dataDir) {
        this(0, true, "1.7.10");
        this.dataDir = dataDir;
    }

    /** Current player count. */
    public int method_3788() {
        return players;
    }

    /** Whether the server checks accounts online. */
    public boolean method_3828() {
        return onlineMode;
    }

    /** The game version. */
    public String method_3827() {
        return version;
    }

    /** getFile: a file in the server's folder */
    public File func_71209_f(String name) {
        return new File(dataDir, name);
    }

    /** getCommandManager */
    public CommandHandler func_71187_D() {
        return commands;
    }

    /** getConfigurationManager */
    public ServerConfigurationManager func_71203_ab() {
        return playerList;
    }

    /** tick: FML's server tick events around the (absent) world update */
    public void func_71217_p() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        received.add(message);
    }

    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        return true;
    }
}
