// Stand-in for a ForgeGradle task (GenerateSRG), not served: plain, no members are called.
package net.minecraftforge.gradle.mcp.tasks;

public class GenerateSRG extends org.gradle.api.DefaultTask {
}
