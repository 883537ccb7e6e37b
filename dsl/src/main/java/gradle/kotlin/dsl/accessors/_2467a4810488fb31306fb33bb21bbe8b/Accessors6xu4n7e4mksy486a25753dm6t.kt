/*
 * Lets scripts reach the ext extra-properties of a LegacyExtension, either as a property or
 * through a configuration block.
 */
@file:Generated
package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import net.minecraftforge.gradle.common.legacy.LegacyExtension
import org.gradle.api.Action
import org.gradle.api.Generated
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.ExtraPropertiesExtension

public
/**
 * The casts throw if the object is not ExtensionAware at runtime or if its ext entry has another
 * type.
 */
val LegacyExtension.`ext`: ExtraPropertiesExtension
    get() = (this as ExtensionAware).extensions.getByName("ext") as ExtraPropertiesExtension
public
/**
 * Applies the action to the existing ext extension and fails if there is none.
 */
fun LegacyExtension.`ext`(configure: Action<ExtraPropertiesExtension>): Unit =
    (this as ExtensionAware).extensions.configure("ext", configure)
