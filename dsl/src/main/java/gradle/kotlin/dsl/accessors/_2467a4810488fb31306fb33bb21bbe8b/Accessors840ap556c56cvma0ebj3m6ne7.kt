/*
 * Lets a project's build script read the fg extension as a DependencyManagementExtension or
 * configure it with an action.
 */
@file:Generated
package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import net.minecraftforge.gradle.userdev.DependencyManagementExtension
import org.gradle.api.Action
import org.gradle.api.Generated
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware

public
/**
 * getByName fails when fg is absent, and the cast fails when fg has a different type.
 */
val Project.`fg`: DependencyManagementExtension
    get() = (this as ExtensionAware).extensions.getByName("fg") as DependencyManagementExtension
public
/**
 * Applies the action to the existing fg extension.
 */
fun Project.`fg`(configure: Action<DependencyManagementExtension>): Unit =
    (this as ExtensionAware).extensions.configure("fg", configure)
