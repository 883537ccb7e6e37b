/*
 * Stand-in for the game's server (Minecraft is not served here): it only holds the values the
 * program reads through the members it calls.
 */
package net.minecraft.server;

public class MinecraftServer {
    private final int players;
    private final boolean onlineMode;
    private final String version;

    public MinecraftServer(int players, boolean onlineMode, String version) {
        this.players = players;
        this.onlineMode = onlineMode;
        this.version = version;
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
}
