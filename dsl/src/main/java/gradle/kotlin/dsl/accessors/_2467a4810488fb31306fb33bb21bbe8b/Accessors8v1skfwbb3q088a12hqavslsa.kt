@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [downloadMcpConfig][org.gradle.api.tasks.TaskContainer.downloadMcpConfig] task.
 */
inline val org.gradle.api.tasks.TaskContainer.`downloadMcpConfig`: org.gradle.api.tasks.TaskProvider<net.minecraftforge.gradle.common.tasks.DownloadMavenArtifact>
    get() = named<net.minecraftforge.gradle.common.tasks.DownloadMavenArtifact>("downloadMcpConfig")
