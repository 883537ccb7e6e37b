/*
 * Reaches the ext extra properties that hang off the channel providers extension.
 */
package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import net.minecraftforge.gradle.mcp.ChannelProvidersExtension
import org.gradle.api.Action
import org.gradle.api.plugins.ExtraPropertiesExtension

/**
 * Casts to ExtensionAware, looks up ext by name and casts the result, so failures surface on read.
 */
val ChannelProvidersExtension.`ext`: ExtraPropertiesExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("ext") as ExtraPropertiesExtension

/**
 * Configures ext in place through the action.
 */
fun ChannelProvidersExtension.`ext`(configure: Action<ExtraPropertiesExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("ext", configure)
