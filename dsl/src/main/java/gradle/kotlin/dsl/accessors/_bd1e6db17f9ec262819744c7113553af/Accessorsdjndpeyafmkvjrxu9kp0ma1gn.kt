/*
 * Reaches the ext extra-properties extension of the toolchain service.
 */
package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.plugins.ExtraPropertiesExtension
import org.gradle.jvm.toolchain.JavaToolchainService

/**
 * Casts the service to ExtensionAware, looks up ext by name and casts the result; either cast or
 * the lookup can throw.
 */
val JavaToolchainService.`ext`: ExtraPropertiesExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("ext") as ExtraPropertiesExtension

/**
 * Runs the given action on the same extension and returns nothing.
 */
fun JavaToolchainService.`ext`(configure: Action<ExtraPropertiesExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("ext", configure)
