package gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af

import org.gradle.api.Action
import org.gradle.api.artifacts.ConfigurablePublishArtifact
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.DependencyConstraint
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.ModuleDependency
import org.gradle.api.artifacts.PublishArtifact
import org.gradle.api.artifacts.dsl.ArtifactHandler
import org.gradle.api.artifacts.dsl.DependencyConstraintHandler
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.provider.Provider
import org.gradle.api.provider.ProviderConvertible
import org.gradle.kotlin.dsl.accessors.runtime.addConfiguredDependencyTo
import org.gradle.kotlin.dsl.accessors.runtime.addDependencyTo
import org.gradle.kotlin.dsl.accessors.runtime.addExternalModuleDependencyTo

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @return The dependency.
 */
fun DependencyHandler.`minecraftEmbed`(dependencyNotation: Any): Dependency? =
    add("minecraftEmbed", dependencyNotation)

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 * @return The dependency.
 */
fun DependencyHandler.`minecraftEmbed`(
    dependencyNotation: String,
    dependencyConfiguration: Action<ExternalModuleDependency>
): ExternalModuleDependency =
    addDependencyTo(
        this, "minecraftEmbed",
        dependencyNotation,
        dependencyConfiguration
    ) as ExternalModuleDependency

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 */
fun DependencyHandler.`minecraftEmbed`(
    dependencyNotation: Provider<*>,
    dependencyConfiguration: Action<ExternalModuleDependency>
) {
    addConfiguredDependencyTo(
        this, "minecraftEmbed",
        dependencyNotation,
        dependencyConfiguration
    )
}

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 */
fun DependencyHandler.`minecraftEmbed`(
    dependencyNotation: ProviderConvertible<*>,
    dependencyConfiguration: Action<ExternalModuleDependency>
) {
    addConfiguredDependencyTo(
        this, "minecraftEmbed",
        dependencyNotation,
        dependencyConfiguration
    )
}

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param group the group of the module to be added as a dependency.
 * @param name the name of the module to be added as a dependency.
 * @param version the optional version of the module to be added as a dependency.
 * @param configuration the optional configuration of the module to be added as a dependency.
 * @param classifier the optional classifier of the module artifact to be added as a dependency.
 * @param ext the optional extension of the module artifact to be added as a dependency.
 * @return The dependency.
 */
fun DependencyHandler.`minecraftEmbed`(
    group: String,
    name: String,
    version: String? = null,
    configuration: String? = null,
    classifier: String? = null,
    ext: String? = null,
    dependencyConfiguration: Action<ExternalModuleDependency>? = null
): ExternalModuleDependency = addExternalModuleDependencyTo(
    this, "minecraftEmbed", group, name, version, configuration, classifier, ext, dependencyConfiguration
)

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependency dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 * @return The dependency.
 */
fun <T : ModuleDependency> DependencyHandler.`minecraftEmbed`(
    dependency: T,
    dependencyConfiguration: T.() -> Unit
): T {
    dependencyConfiguration(dependency)
    add("minecraftEmbed", dependency)
    return dependency
}

/**
 * Adds a dependency constraint to the 'minecraftEmbed' configuration.
 * @param constraintNotation the dependency constraint to add to the 'minecraftEmbed' configuration.
 */
fun DependencyConstraintHandler.`minecraftEmbed`(constraintNotation: Any): DependencyConstraint? =
    add("minecraftEmbed", constraintNotation)

/**
 * Adds a dependency constraint to the 'minecraftEmbed' configuration.
 * @param constraintNotation the dependency constraint to add to the 'minecraftEmbed' configuration.
 * @param block the block to use to configure the dependency constraint.
 */
fun DependencyConstraintHandler.`minecraftEmbed`(
    constraintNotation: Any,
    block: DependencyConstraint.() -> Unit
): DependencyConstraint? =
    add("minecraftEmbed", constraintNotation, block)

/**
 * Adds an artifact to the 'minecraftEmbed' configuration.
 * @param artifactNotation the notation for the artifact to add.
 * @return The artifact.
 */
fun ArtifactHandler.`minecraftEmbed`(artifactNotation: Any): PublishArtifact =
    add("minecraftEmbed", artifactNotation)

/**
 * Adds an artifact to the 'minecraftEmbed' configuration.
 * @param artifactNotation the notation for the artifact to add.
 * @param configureAction the configuration to apply to the artifact.
 * @return The artifact.
 */
fun ArtifactHandler.`minecraftEmbed`(
    artifactNotation: Any,
    configureAction: ConfigurablePublishArtifact.() -> Unit
): PublishArtifact =
    add("minecraftEmbed", artifactNotation, configureAction)
