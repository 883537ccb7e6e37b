@file:org.gradle.api.Generated

package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.kotlin.dsl.named

/**
 * Retrieves the [testAnnotationProcessor][org.gradle.api.artifacts.ConfigurationContainer.testAnnotationProcessor] configuration.
 */
inline val org.gradle.api.NamedDomainObjectContainer<org.gradle.api.artifacts.Configuration>.`testAnnotationProcessor`: org.gradle.api.NamedDomainObjectProvider<org.gradle.api.artifacts.Configuration>
    get() = named<org.gradle.api.artifacts.Configuration>("testAnnotationProcessor")
