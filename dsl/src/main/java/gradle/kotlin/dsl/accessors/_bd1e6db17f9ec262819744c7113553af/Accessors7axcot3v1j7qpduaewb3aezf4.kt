package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.plugins.ExtraPropertiesExtension

/**
 * Retrieves the [ext][org.gradle.testing.base.TestingExtension.getExt] extension.
 */
val org.gradle.testing.base.TestingExtension.`ext`: ExtraPropertiesExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("ext") as ExtraPropertiesExtension

/**
 * Configures the [ext][org.gradle.testing.base.TestingExtension.getExt] extension.
 */
fun org.gradle.testing.base.TestingExtension.`ext`(configure: Action<ExtraPropertiesExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("ext", configure)
