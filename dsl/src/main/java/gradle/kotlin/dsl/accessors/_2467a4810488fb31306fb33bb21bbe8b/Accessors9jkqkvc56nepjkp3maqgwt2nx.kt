@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [knows][org.gradle.api.tasks.TaskContainer.knows] task.
 */
inline val org.gradle.api.tasks.TaskContainer.`knows`: org.gradle.api.tasks.TaskProvider<com.github.jengelman.gradle.plugins.shadow.tasks.KnowsTask>
    get() = named<com.github.jengelman.gradle.plugins.shadow.tasks.KnowsTask>("knows")
