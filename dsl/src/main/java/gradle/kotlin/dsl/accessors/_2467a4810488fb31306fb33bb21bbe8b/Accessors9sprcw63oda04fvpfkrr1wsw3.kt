@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Action

/**
 * Retrieves the [minecraft][net.minecraftforge.gradle.userdev.UserDevExtension] extension.
 */
val org.gradle.api.Project.`minecraft`: net.minecraftforge.gradle.userdev.UserDevExtension get() =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("minecraft") as net.minecraftforge.gradle.userdev.UserDevExtension

/**
 * Configures the [minecraft][net.minecraftforge.gradle.userdev.UserDevExtension] extension.
 */
fun org.gradle.api.Project.`minecraft`(configure: Action<net.minecraftforge.gradle.userdev.UserDevExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("minecraft", configure)
