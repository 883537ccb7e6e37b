/*
 * Lets a project's build script read its legacy extension or configure it with an action.
 */
@file:Generated
package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import net.minecraftforge.gradle.common.legacy.LegacyExtension
import org.gradle.api.Action
import org.gradle.api.Generated
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware

public
/**
 * Throws if no extension is named legacy or if it is not a LegacyExtension.
 */
val Project.`legacy`: LegacyExtension
    get() = (this as ExtensionAware).extensions.getByName("legacy") as LegacyExtension
public
/**
 * configure applies the action to the existing extension of that name.
 */
fun Project.`legacy`(configure: Action<LegacyExtension>): Unit =
    (this as ExtensionAware).extensions.configure("legacy", configure)
