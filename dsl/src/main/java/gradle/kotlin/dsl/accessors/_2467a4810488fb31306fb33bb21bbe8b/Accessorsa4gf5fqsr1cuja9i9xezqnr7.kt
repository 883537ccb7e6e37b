@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Action

/**
 * Retrieves the [reobf][org.gradle.api.NamedDomainObjectContainer] extension.
 */
val org.gradle.api.Project.`reobf`: org.gradle.api.NamedDomainObjectContainer<net.minecraftforge.gradle.userdev.tasks.RenameJarInPlace> get() =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.getByName("reobf") as org.gradle.api.NamedDomainObjectContainer<net.minecraftforge.gradle.userdev.tasks.RenameJarInPlace>

/**
 * Configures the [reobf][org.gradle.api.NamedDomainObjectContainer] extension.
 */
fun org.gradle.api.Project.`reobf`(configure: Action<org.gradle.api.NamedDomainObjectContainer<net.minecraftforge.gradle.userdev.tasks.RenameJarInPlace>>): Unit =
    (this as org.gradle.api.plugins.ExtensionAware).extensions.configure("reobf", configure)
