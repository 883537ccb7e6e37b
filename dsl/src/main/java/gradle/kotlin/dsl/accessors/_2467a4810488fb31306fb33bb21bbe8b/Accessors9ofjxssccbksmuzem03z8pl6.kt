@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Action

/**
 * Retrieves the [base][org.gradle.api.plugins.BasePluginExtension] extension.
 */
val org.gradle.api.Project.`base`: org.gradle.api.plugins.BasePluginExtension get() =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("base") as org.gradle.api.plugins.BasePluginExtension

/**
 * Configures the [base][org.gradle.api.plugins.BasePluginExtension] extension.
 */
fun org.gradle.api.Project.`base`(configure: Action<org.gradle.api.plugins.BasePluginExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("base", configure)
