// Stand-in for a ForgeGradle task (ExtractNatives), not served: plain, no members are called.
package net.minecraftforge.gradle.common.tasks;

public class ExtractNatives extends org.gradle.api.DefaultTask {
}
