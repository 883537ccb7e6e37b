package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [extractSrg][net.minecraftforge.gradle.common.tasks.ExtractMCPData] task.
 */
val TaskContainer.`extractSrg`: TaskProvider<net.minecraftforge.gradle.common.tasks.ExtractMCPData>
    get() = named<net.minecraftforge.gradle.common.tasks.ExtractMCPData>("extractSrg")
