// Stand-in for a ForgeGradle task (DownloadMavenArtifact), not served: plain, no members are called.
package net.minecraftforge.gradle.common.tasks;

public class DownloadMavenArtifact extends org.gradle.api.DefaultTask {
}
