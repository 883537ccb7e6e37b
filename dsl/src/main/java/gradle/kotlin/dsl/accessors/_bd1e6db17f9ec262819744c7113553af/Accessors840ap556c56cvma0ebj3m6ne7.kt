package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.Project

/**
 * Retrieves the [fg][net.minecraftforge.gradle.userdev.DependencyManagementExtension] extension.
 */
val Project.`fg`: net.minecraftforge.gradle.userdev.DependencyManagementExtension
    get() = (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("fg") as net.minecraftforge.gradle.userdev.DependencyManagementExtension

/**
 * Configures the [fg][net.minecraftforge.gradle.userdev.DependencyManagementExtension] extension.
 */
fun Project.`fg`(configure: Action<net.minecraftforge.gradle.userdev.DependencyManagementExtension>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("fg", configure)
