/*
 * Builds one MinecraftServer from three arguments (player count, online mode, version) and prints
 * the same six readings through two adapters, one from su.galmetia.ustats and one from
 * su.galmetia.voice.ustats, so their output lines can be compared.
 */
package examples;

import net.minecraft.server.MinecraftServer;

import su.galmetia.ustats.UStatsPlatform;

/** Builds a server stand-in from the arguments (players, online mode, version) and prints what both adapters read. */
public final class UStatsExample {
    public static void main(String[] args) {
        // Fewer than three arguments throws, and parseBoolean reads anything but "true" (in any
        // case) as false.
        MinecraftServer server = new MinecraftServer(Integer.parseInt(args[0]), Boolean.parseBoolean(args[1]), args[2]);
        print(new su.galmetia.ustats.mod.ModUStatsPlatform(server));
        // Fully qualified because both interfaces are named UStatsPlatform, and only one of them
        // can be imported.
        su.galmetia.voice.ustats.UStatsPlatform relocated = new su.galmetia.voice.ustats.mod.ModUStatsPlatform(server);
        System.out.printf("relocated: name=%s players=%d onlineMode=%s version=%s configs=%s java=%d%n",
                relocated.getName(), relocated.getPlayers(), relocated.getOnlineMode(), relocated.getVersion(),
                relocated.getConfigsFolder(), relocated.getJavaVersion());
    }

    private static void print(UStatsPlatform platform) {
        System.out.printf("ustats: name=%s players=%d onlineMode=%s version=%s configs=%s java=%d%n",
                platform.getName(), platform.getPlayers(), platform.getOnlineMode(), platform.getVersion(),
                platform.getConfigsFolder(), platform.getJavaVersion());
    }
}
