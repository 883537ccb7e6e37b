/*
 * Exposes the downloadMCMeta task as a typed lazy provider, looked up by name on each read.
 */
package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.named

val TaskContainer.`downloadMCMeta`: TaskProvider<net.minecraftforge.gradle.common.tasks.DownloadMCMeta>
    get() = named<net.minecraftforge.gradle.common.tasks.DownloadMCMeta>("downloadMCMeta")
