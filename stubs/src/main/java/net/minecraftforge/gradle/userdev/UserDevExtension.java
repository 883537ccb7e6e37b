// Stand-in for ForgeGradle's minecraft extension (UserDevExtension), not served: plain, no members are called.
package net.minecraftforge.gradle.userdev;

public class UserDevExtension {
}
