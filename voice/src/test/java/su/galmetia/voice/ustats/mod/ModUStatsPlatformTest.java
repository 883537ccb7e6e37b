/*
 * Checks that ModUStatsPlatform reports player count, online mode and version from the given
 * server, a fixed name and config folder, and the Java feature version, including the old 1.x
 * version string form.
 */
package su.galmetia.voice.ustats.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ModUStatsPlatformTest {

    @Test
    void readsTheServerAndTheRuntime() {
        ModUStatsPlatform platform = new ModUStatsPlatform(new MinecraftServer(3, true, "1.20.1"));

        assertEquals("fabric", platform.getName());
        assertEquals(3, platform.getPlayers());
        assertEquals(true, platform.getOnlineMode());
        assertEquals("1.20.1", platform.getVersion());
        assertEquals(new File("config"), platform.getConfigsFolder());
        assertEquals(Runtime.version().feature(), platform.getJavaVersion());
    }

    @Test
    void readsLegacyJavaVersions() {
        // The property is global, so it is put back in finally for later tests.
        String saved = System.getProperty("java.version");
        try {
            // The old 1.8 form yields 8, while a plain 21 yields 21.
            System.setProperty("java.version", "1.8.0_292");
            assertEquals(8, new ModUStatsPlatform(new MinecraftServer(0, false, "")).getJavaVersion());
            System.setProperty("java.version", "21");
            assertEquals(21, new ModUStatsPlatform(new MinecraftServer(0, false, "")).getJavaVersion());
        } finally {
            System.setProperty("java.version", saved);
        }
    }
}
