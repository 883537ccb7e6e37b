@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [extractNatives][org.gradle.api.tasks.TaskContainer.extractNatives] task.
 */
inline val org.gradle.api.tasks.TaskContainer.`extractNatives`: org.gradle.api.tasks.TaskProvider<net.minecraftforge.gradle.common.tasks.ExtractNatives>
    get() = named<net.minecraftforge.gradle.common.tasks.ExtractNatives>("extractNatives")
