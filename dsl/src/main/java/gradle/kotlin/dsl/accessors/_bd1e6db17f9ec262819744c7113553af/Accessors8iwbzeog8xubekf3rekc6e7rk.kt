package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [createSrgToMcp][net.minecraftforge.gradle.mcp.tasks.GenerateSRG] task.
 */
val TaskContainer.`createSrgToMcp`: TaskProvider<net.minecraftforge.gradle.mcp.tasks.GenerateSRG>
    get() = named<net.minecraftforge.gradle.mcp.tasks.GenerateSRG>("createSrgToMcp")
