// Stand-in for a ForgeGradle task (RenameJarInPlace), not served: plain, no members are called.
package net.minecraftforge.gradle.userdev.tasks;

public class RenameJarInPlace extends org.gradle.api.DefaultTask {
}
