package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.plugins.ExtraPropertiesExtension

/**
 * Retrieves the [ext][net.minecraftforge.gradle.common.legacy.LegacyExtension.getExt] extension.
 */
val net.minecraftforge.gradle.common.legacy.LegacyExtension.`ext`: ExtraPropertiesExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("ext") as ExtraPropertiesExtension

/**
 * Configures the [ext][net.minecraftforge.gradle.common.legacy.LegacyExtension.getExt] extension.
 */
fun net.minecraftforge.gradle.common.legacy.LegacyExtension.`ext`(configure: Action<ExtraPropertiesExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("ext", configure)
