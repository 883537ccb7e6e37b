/*
 * Reaches the jarJar project extension by name in two ways.
 */
package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import net.minecraftforge.gradle.userdev.jarjar.JarJarProjectExtension
import org.gradle.api.Action
import org.gradle.api.Project

/**
 * The project is cast to ExtensionAware, and the extension is looked up by name and cast to
 * JarJarProjectExtension.
 */
val Project.`jarJar`: JarJarProjectExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("jarJar") as JarJarProjectExtension

/**
 * Hands the same extension to an action for in-place changes instead of returning it.
 */
fun Project.`jarJar`(configure: Action<JarJarProjectExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("jarJar", configure)
