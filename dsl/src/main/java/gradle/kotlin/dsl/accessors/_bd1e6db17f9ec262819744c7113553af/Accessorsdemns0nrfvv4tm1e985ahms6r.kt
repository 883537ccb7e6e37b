/*
 * Exposes the runtimeOnly configuration as a lazy provider, found by name on every read and
 * failing when that name is absent.
 */
package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.NamedDomainObjectProvider
import org.gradle.api.artifacts.Configuration
import org.gradle.kotlin.dsl.named

val NamedDomainObjectContainer<Configuration>.`runtimeOnly`: NamedDomainObjectProvider<Configuration>
    get() = named<Configuration>("runtimeOnly")
