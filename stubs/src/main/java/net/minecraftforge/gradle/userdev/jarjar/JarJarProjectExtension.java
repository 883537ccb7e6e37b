// Stand-in for ForgeGradle's jarJar extension (JarJarProjectExtension), not served: plain, no members are called.
package net.minecraftforge.gradle.userdev.jarjar;

public class JarJarProjectExtension {
}
