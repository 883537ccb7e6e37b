package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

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
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyHandler.add]
 */
fun DependencyHandler.`minecraftEmbed`(dependencyNotation: Any): Dependency? =
    add("minecraftEmbed", dependencyNotation)

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation group, name and version for the dependency
 * @param dependencyConfiguration expression to use to configure the dependency
 * @return The dependency
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyHandler.create]
 */
fun DependencyHandler.`minecraftEmbed`(dependencyNotation: String, dependencyConfiguration: Action<ExternalModuleDependency>): ExternalModuleDependency =
    addDependencyTo(this, "minecraftEmbed", dependencyNotation, dependencyConfiguration) as ExternalModuleDependency

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyHandler.add]
 */
fun DependencyHandler.`minecraftEmbed`(dependencyNotation: Provider<*>, dependencyConfiguration: Action<ExternalModuleDependency>) {
    addConfiguredDependencyTo(this, "minecraftEmbed", dependencyNotation, dependencyConfiguration)
}

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependencyNotation notation for the dependency to be added.
 * @param dependencyConfiguration expression to use to configure the dependency.
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyHandler.add]
 */
fun DependencyHandler.`minecraftEmbed`(dependencyNotation: ProviderConvertible<*>, dependencyConfiguration: Action<ExternalModuleDependency>) {
    addConfiguredDependencyTo(this, "minecraftEmbed", dependencyNotation, dependencyConfiguration)
}

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param group the group of the module to be added as a dependency.
 * @param name the name of the module to be added as a dependency.
 * @param version the optional version of the module to be added as a dependency.
 * @param configuration the optional configuration of the module to be added as a dependency.
 * @param classifier the optional classifier of the module artifact to be added as a dependency.
 * @param ext the optional extension of the module artifact to be added as a dependency.
 * @param dependencyConfiguration the optional configuration action of the dependency.
 * @return The dependency.
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyHandler.create]
 */
fun DependencyHandler.`minecraftEmbed`(
    group: String,
    name: String,
    version: String? = null,
    configuration: String? = null,
    classifier: String? = null,
    ext: String? = null,
    dependencyConfiguration: Action<ExternalModuleDependency>? = null
): ExternalModuleDependency =
        addExternalModuleDependencyTo(
            this, "minecraftEmbed",
            group, name, version, configuration, classifier, ext,
            dependencyConfiguration
        )

/**
 * Adds a dependency to the 'minecraftEmbed' configuration.
 * @param dependency dependency to be added
 * @param dependencyConfiguration expression to use to configure the dependency
 * @return The dependency.
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyHandler.add]
 */
fun <T : ModuleDependency> DependencyHandler.`minecraftEmbed`(
    dependency: T,
    dependencyConfiguration: T.() -> Unit
): T = dependency.apply {
    dependencyConfiguration()
    add("minecraftEmbed", this)
}

/**
 * Adds a dependency constraint to the 'minecraftEmbed' configuration.
 *
 * @param constraintNotation the group, name and version of the dependency constraint to add.
 * @return The added dependency constraint.
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyConstraintHandler.add]
 */
fun DependencyConstraintHandler.`minecraftEmbed`(constraintNotation: Any): DependencyConstraint? =
    add("minecraftEmbed", constraintNotation)

/**
 * Adds a dependency constraint to the 'minecraftEmbed' configuration.
 *
 * @param constraintNotation the group, name and version of the dependency constraint to add.
 * @param block the block to use to configure the dependency constraint.
 * @return The added dependency constraint.
 *
 * @see [org.gradle.api.artifacts.dsl.DependencyConstraintHandler.add]
 */
fun DependencyConstraintHandler.`minecraftEmbed`(constraintNotation: Any, block: DependencyConstraint.() -> Unit): DependencyConstraint? =
    add("minecraftEmbed", constraintNotation, block)

/**
 * Adds an artifact to the 'minecraftEmbed' configuration.
 * @param artifactNotation notation for the artifact to be added, can be a String, ConfigurablePublishArtifact, or anything else allowed by [org.gradle.api.artifacts.dsl.ArtifactHandler].
 * @return The artifact.
 *
 * @see [org.gradle.api.artifacts.dsl.ArtifactHandler.add]
 */
fun ArtifactHandler.`minecraftEmbed`(artifactNotation: Any): PublishArtifact =
    add("minecraftEmbed", artifactNotation)

/**
 * Adds an artifact to the 'minecraftEmbed' configuration.
 * @param artifactNotation notation for the artifact to be added, can be a ConfigurablePublishArtifact, File, AbstractArchiveTask, or anything else allowed by [org.gradle.api.artifacts.dsl.ArtifactHandler]
 * @param configureAction expression to use to configure the publish artifact
 * @return The artifact.
 *
 * @see [org.gradle.api.artifacts.dsl.ArtifactHandler.add]
 */
fun ArtifactHandler.`minecraftEmbed`(artifactNotation: Any, configureAction: ConfigurablePublishArtifact.() -> Unit): PublishArtifact =
    add("minecraftEmbed", artifactNotation, configureAction)
