/*
 * Gives the task container a createSrgToMcp property that returns a provider typed as GenerateSRG.
 */
@file:Generated
package gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b

import net.minecraftforge.gradle.mcp.tasks.GenerateSRG
import org.gradle.api.Generated
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.named

public
/**
 * Fails if no task of that name and type is registered.
 */
val TaskContainer.`createSrgToMcp`: TaskProvider<GenerateSRG>
    get() = named<net.minecraftforge.gradle.mcp.tasks.GenerateSRG>("createSrgToMcp")
