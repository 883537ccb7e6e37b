// Stand-in for a ForgeGradle task (DownloadAssets), not served: plain, no members are called.
package net.minecraftforge.gradle.common.tasks;

public class DownloadAssets extends org.gradle.api.DefaultTask {
}
