@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [buildDependents][org.gradle.api.tasks.TaskContainer.buildDependents] task.
 */
inline val org.gradle.api.tasks.TaskContainer.`buildDependents`: org.gradle.api.tasks.TaskProvider<org.gradle.api.DefaultTask>
    get() = named<org.gradle.api.DefaultTask>("buildDependents")
