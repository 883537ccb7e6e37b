/*
 * Adapts the running server to the UStatsPlatform interface: player count, online mode and version
 * are read from the server given at construction, while the config folder and Java version come
 * from the process itself.
 */
package su.galmetia.ustats.mod;

import java.io.File;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

import su.galmetia.ustats.UStatsPlatform;

public class ModUStatsPlatform implements UStatsPlatform {

    private final MinecraftServer minecraftServer;

    public ModUStatsPlatform(@NotNull MinecraftServer minecraftServer) {
        this.minecraftServer = minecraftServer;
    }

    @NotNull
    @Override
    public String getName() {
        return "fabric";
    }

    @Override
    public int getPlayers() {
        return minecraftServer.method_3788();
    }

    @Override
    public boolean getOnlineMode() {
        return minecraftServer.method_3828();
    }

    @NotNull
    @Override
    public String getVersion() {
        return minecraftServer.method_3827();
    }

    @NotNull
    @Override
    public File getConfigsFolder() {
        // A relative path, so it resolves against the process working directory.
        return new File("config");
    }

    @Override
    public short getJavaVersion() {
        String version = System.getProperty("java.version");
        // Old-style strings keep the one digit after "1.", so "1.8.0_292" gives "8"; newer ones
        // are cut at the first dot, so "17.0.2" gives "17".
        if (version.startsWith("1.")) version = version.substring(2, 3);
        else {
            // initial releases report a bare major version such as "17"
            int dotIndex = version.indexOf(".");
            if (dotIndex != -1) version = version.substring(0, dotIndex);
        }

        return Short.parseShort(version);
    }
}
