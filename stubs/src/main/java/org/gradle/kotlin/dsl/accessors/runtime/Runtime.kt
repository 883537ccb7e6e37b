// Stand-in for the Kotlin DSL runtime helpers that generated accessors call (gradle-kotlin-dsl, not served):
// each really creates the dependency through the DependencyHandler, configures it and adds it.
package org.gradle.kotlin.dsl.accessors.runtime

import org.gradle.api.Action
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.provider.Provider
import org.gradle.api.provider.ProviderConvertible

@Suppress("UNCHECKED_CAST")
fun addDependencyTo(
    dependencies: DependencyHandler,
    configuration: String,
    dependencyNotation: Any,
    configurationAction: Action<*>
): Dependency = dependencies.create(dependencyNotation).also {
    (configurationAction as Action<Dependency>).execute(it)
    dependencies.add(configuration, it)
}

@Suppress("UNCHECKED_CAST")
fun addConfiguredDependencyTo(
    dependencies: DependencyHandler,
    configuration: String,
    dependencyNotation: Provider<*>,
    configurationAction: Action<ExternalModuleDependency>
) = dependencies.addProvider(configuration, dependencyNotation as Provider<Any>, configurationAction)

@Suppress("UNCHECKED_CAST")
fun addConfiguredDependencyTo(
    dependencies: DependencyHandler,
    configuration: String,
    dependencyNotation: ProviderConvertible<*>,
    configurationAction: Action<ExternalModuleDependency>
) = dependencies.addProviderConvertible(configuration, dependencyNotation as ProviderConvertible<Any>, configurationAction)

fun addExternalModuleDependencyTo(
    dependencyHandler: DependencyHandler,
    targetConfiguration: String,
    group: String,
    name: String,
    version: String?,
    configuration: String?,
    classifier: String?,
    ext: String?,
    action: Action<ExternalModuleDependency>?
): ExternalModuleDependency {
    val notation = mapOf(
        "group" to group, "name" to name, "version" to version,
        "configuration" to configuration, "classifier" to classifier, "ext" to ext
    ).filterValues { it != null }
    return (dependencyHandler.create(notation) as ExternalModuleDependency).also {
        action?.execute(it)
        dependencyHandler.add(targetConfiguration, it)
    }
}
