// Stand-in for a ForgeGradle task (DownloadMCMeta), not served: plain, no members are called.
package net.minecraftforge.gradle.common.tasks;

public class DownloadMCMeta extends org.gradle.api.DefaultTask {
}
