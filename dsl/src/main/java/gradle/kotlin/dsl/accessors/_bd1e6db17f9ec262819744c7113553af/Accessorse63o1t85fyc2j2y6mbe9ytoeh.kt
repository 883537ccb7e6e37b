/*
 * Reaches the project's testing extension, either by returning it or by configuring it in place.
 */
package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.testing.base.TestingExtension

/**
 * Looks testing up by name and casts it, so a wrong type throws here.
 */
val Project.`testing`: TestingExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("testing") as TestingExtension

/**
 * Runs the action on the extension found under the name testing.
 */
fun Project.`testing`(configure: Action<TestingExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("testing", configure)
