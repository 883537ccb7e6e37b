// Stand-in for ForgeGradle's fg extension (DependencyManagementExtension), not served: plain, no members are called.
package net.minecraftforge.gradle.userdev;

public class DependencyManagementExtension {
}
