package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [buildDependents][org.gradle.api.Task] task.
 */
val TaskContainer.`buildDependents`: TaskProvider<DefaultTask>
    get() = named<DefaultTask>("buildDependents")
