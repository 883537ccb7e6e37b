/*
 * Gives the task container a processResources property that returns a provider typed as
 * ProcessResources.
 */
@file:Generated
package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Generated
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.named
import org.gradle.language.jvm.tasks.ProcessResources

public
/**
 * named fails if no task has this name or the task has a different type.
 */
val TaskContainer.`processResources`: TaskProvider<ProcessResources>
    get() = named<ProcessResources>("processResources")
