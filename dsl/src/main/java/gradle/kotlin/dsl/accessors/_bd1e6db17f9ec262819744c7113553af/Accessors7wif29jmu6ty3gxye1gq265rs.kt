package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.Project

/**
 * Retrieves the [legacy][net.minecraftforge.gradle.common.legacy.LegacyExtension] extension.
 */
val Project.`legacy`: net.minecraftforge.gradle.common.legacy.LegacyExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("legacy") as net.minecraftforge.gradle.common.legacy.LegacyExtension

/**
 * Configures the [legacy][net.minecraftforge.gradle.common.legacy.LegacyExtension] extension.
 */
fun Project.`legacy`(configure: Action<net.minecraftforge.gradle.common.legacy.LegacyExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("legacy", configure)
