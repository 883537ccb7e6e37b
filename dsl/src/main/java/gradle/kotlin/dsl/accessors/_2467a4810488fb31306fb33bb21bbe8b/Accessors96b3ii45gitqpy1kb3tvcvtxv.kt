@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Action

/**
 * Retrieves the [java][org.gradle.api.plugins.JavaPluginExtension] extension.
 */
val org.gradle.api.Project.`java`: org.gradle.api.plugins.JavaPluginExtension get() =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("java") as org.gradle.api.plugins.JavaPluginExtension

/**
 * Configures the [java][org.gradle.api.plugins.JavaPluginExtension] extension.
 */
fun org.gradle.api.Project.`java`(configure: Action<org.gradle.api.plugins.JavaPluginExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("java", configure)
