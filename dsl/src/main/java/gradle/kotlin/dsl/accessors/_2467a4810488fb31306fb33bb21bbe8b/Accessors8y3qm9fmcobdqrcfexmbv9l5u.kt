@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Action

/**
 * Retrieves the [channelProviders][net.minecraftforge.gradle.mcp.ChannelProvidersExtension] extension.
 */
val org.gradle.api.Project.`channelProviders`: net.minecraftforge.gradle.mcp.ChannelProvidersExtension get() =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("channelProviders") as net.minecraftforge.gradle.mcp.ChannelProvidersExtension

/**
 * Configures the [channelProviders][net.minecraftforge.gradle.mcp.ChannelProvidersExtension] extension.
 */
fun org.gradle.api.Project.`channelProviders`(configure: Action<net.minecraftforge.gradle.mcp.ChannelProvidersExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("channelProviders", configure)
