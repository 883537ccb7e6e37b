/*
 * Gives configuration containers a default property; the backticks let a Kotlin keyword serve as
 * the property name, and named fails if no configuration called default exists.
 */
@file:Generated
package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import org.gradle.api.Generated
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.NamedDomainObjectProvider
import org.gradle.api.artifacts.Configuration
import org.gradle.kotlin.dsl.named

public
val NamedDomainObjectContainer<Configuration>.`default`: NamedDomainObjectProvider<Configuration>
    get() = named<Configuration>("default")
