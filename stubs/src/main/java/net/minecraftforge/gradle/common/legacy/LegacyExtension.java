// Stand-in for ForgeGradle's legacy extension (LegacyExtension), not served: plain, no members are called.
package net.minecraftforge.gradle.common.legacy;

public class LegacyExtension {
}
