// Stand-in for ForgeGradle's channelProviders extension (ChannelProvidersExtension), not served: plain, no members are called.
package net.minecraftforge.gradle.mcp;

public class ChannelProvidersExtension {
}
