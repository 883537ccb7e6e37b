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
 * Adds a dependency to the 'minecraftLibrary' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @return The dependency.
 */
fun DependencyHandler.`minecraftLibrary`(dependencyNotation: Any): Dependency? =
    add("minecraftLibrary", dependencyNotation)

/**
 * Adds a dependency to the 'minecraftLibrary' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 * @return The dependency.
 */
fun DependencyHandler.`minecraftLibrary`(
    dependencyNotation: String,
    dependencyConfiguration: Action<ExternalModuleDependency>
): ExternalModuleDependency =
    addDependencyTo(
        this, "minecraftLibrary",
        dependencyNotation,
        dependencyConfiguration
    ) as ExternalModuleDependency

/**
 * Adds a dependency to the 'minecraftLibrary' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 */
fun DependencyHandler.`minecraftLibrary`(
    dependencyNotation: Provider<*>,
    dependencyConfiguration: Action<ExternalModuleDependency>
) {
    addConfiguredDependencyTo(
        this, "minecraftLibrary",
        dependencyNotation,
        dependencyConfiguration
    )
}

/**
 * Adds a dependency to the 'minecraftLibrary' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 */
fun DependencyHandler.`minecraftLibrary`(
    dependencyNotation: ProviderConvertible<*>,
    dependencyConfiguration: Action<ExternalModuleDependency>
) {
    addConfiguredDependencyTo(
        this, "minecraftLibrary",
        dependencyNotation,
        dependencyConfiguration
    )
}

/**
 * Adds a dependency to the 'minecraftLibrary' configuration.
 * @param group the group of the module to be added as a dependency.
 * @param name the name of the module to be added as a dependency.
 * @param version the optional version of the module to be added as a dependency.
 * @param configuration the optional configuration of the module to be added as a dependency.
 * @param classifier the optional classifier of the module artifact to be added as a dependency.
 * @param ext the optional extension of the module artifact to be added as a dependency.
 * @return The dependency.
 */
fun DependencyHandler.`minecraftLibrary`(
    group: String,
    name: String,
    version: String? = null,
    configuration: String? = null,
    classifier: String? = null,
    ext: String? = null,
    dependencyConfiguration: Action<ExternalModuleDependency>? = null
): ExternalModuleDependency = addExternalModuleDependencyTo(
    this, "minecraftLibrary", group, name, version, configuration, classifier, ext, dependencyConfiguration
)

/**
 * Adds a dependency to the 'minecraftLibrary' configuration.
 * @param dependency dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 * @return The dependency.
 */
fun <T : ModuleDependency> DependencyHandler.`minecraftLibrary`(
    dependency: T,
    dependencyConfiguration: T.() -> Unit
): T {
    dependencyConfiguration(dependency)
    add("minecraftLibrary", dependency)
    return dependency
}

/**
 * Adds a dependency constraint to the 'minecraftLibrary' configuration.
 * @param constraintNotation the dependency constraint to add to the 'minecraftLibrary' configuration.
 */
fun DependencyConstraintHandler.`minecraftLibrary`(constraintNotation: Any): DependencyConstraint? =
    add("minecraftLibrary", constraintNotation)

/**
 * Adds a dependency constraint to the 'minecraftLibrary' configuration.
 * @param constraintNotation the dependency constraint to add to the 'minecraftLibrary' configuration.
 * @param block the block to use to configure the dependency constraint.
 */
fun DependencyConstraintHandler.`minecraftLibrary`(
    constraintNotation: Any,
    block: DependencyConstraint.() -> Unit
): DependencyConstraint? =
    add("minecraftLibrary", constraintNotation, block)

/**
 * Adds an artifact to the 'minecraftLibrary' configuration.
 * @param artifactNotation the notation for the artifact to add.
 * @return The artifact.
 */
fun ArtifactHandler.`minecraftLibrary`(artifactNotation: Any): PublishArtifact =
    add("minecraftLibrary", artifactNotation)

/**
 * Adds an artifact to the 'minecraftLibrary' configuration.
 * @param artifactNotation the notation for the artifact to add.
 * @param configureAction the configuration to apply to the artifact.
 * @return The artifact.
 */
fun ArtifactHandler.`minecraftLibrary`(
    artifactNotation: Any,
    configureAction: ConfigurablePublishArtifact.() -> Unit
): PublishArtifact =
    add("minecraftLibrary", artifactNotation, configureAction)
