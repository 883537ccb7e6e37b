package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.Project

/**
 * Retrieves the [channelProviders][net.minecraftforge.gradle.mcp.ChannelProvidersExtension] extension.
 */
val Project.`channelProviders`: net.minecraftforge.gradle.mcp.ChannelProvidersExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("channelProviders") as net.minecraftforge.gradle.mcp.ChannelProvidersExtension

/**
 * Configures the [channelProviders][net.minecraftforge.gradle.mcp.ChannelProvidersExtension] extension.
 */
fun Project.`channelProviders`(configure: Action<net.minecraftforge.gradle.mcp.ChannelProvidersExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("channelProviders", configure)
