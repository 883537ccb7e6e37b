// Stand-in for a ForgeGradle task (ExtractMCPData), not served: plain, no members are called.
package net.minecraftforge.gradle.common.tasks;

public class ExtractMCPData extends org.gradle.api.DefaultTask {
}
