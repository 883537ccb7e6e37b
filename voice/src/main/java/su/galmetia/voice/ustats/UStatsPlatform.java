package su.galmetia.voice.ustats;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * What the stats service reads from the platform it runs on.
 */
public interface UStatsPlatform {

    @NotNull
    String getName();

    int getPlayers();

    boolean getOnlineMode();

    @NotNull
    String getVersion();

    @NotNull
    File getConfigsFolder();

    short getJavaVersion();
}
