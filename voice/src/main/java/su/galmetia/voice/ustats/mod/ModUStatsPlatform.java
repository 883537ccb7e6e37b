/*
 * Supplies server platform details to the usage-statistics code: a fixed platform name, values
 * read from the wrapped server, a config folder relative to the working directory, and the running
 * Java major version.
 */
package su.galmetia.voice.ustats.mod;

import java.io.File;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

import su.galmetia.voice.ustats.UStatsPlatform;

public class ModUStatsPlatform implements UStatsPlatform {

    private final MinecraftServer minecraftServer;

    public ModUStatsPlatform(@NotNull MinecraftServer minecraftServer) {
        this.minecraftServer = minecraftServer;
    }

    @Override
    public @NotNull String getName() {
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

    @Override
    public @NotNull String getVersion() {
        return minecraftServer.method_3827();
    }

    @Override
    public @NotNull File getConfigsFolder() {
        return new File("config");
    }

    @Override
    public short getJavaVersion() {
        // "1.8.0_292" takes the single digit after "1." and gives 8, "17.0.1" keeps the text
        // before the first dot and gives 17, and a dotless value such as "21" is parsed whole.
        String version = System.getProperty("java.version");
        // legacy versions are reported as "1.x", newer ones start with the major number
        if (version.startsWith("1."))
            version = version.substring(2, 3);
        else if (version.indexOf(".") != -1)
            version = version.substring(0, version.indexOf("."));
        return Short.parseShort(version);
    }
}
