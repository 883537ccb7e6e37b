/*
 * Tests the accessor functions against a MapProject: each test fills the project's extensions,
 * configurations, tasks or source sets directly, then reaches them only through accessors and
 * compares the result with what it put in. The dependency test checks the list of adds that the
 * project records in call order, so its expected list follows the order of the calls above it.
 */
package gradle.kotlin.dsl

import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.minecraft
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.minecraftEmbed
import gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af.*
import gradle.kotlin.dsl.plugins._d1a5af332538de229b12870c8f51e8c8.NetMinecraftforgePluginGroup
import gradle.standin.MapProject
import gradle.standin.extensionAware
import gradle.standin.proxy
import net.minecraftforge.gradle.common.legacy.LegacyExtension
import net.minecraftforge.gradle.userdev.DependencyManagementExtension
import org.gradle.api.DefaultTask
import org.gradle.api.InvalidUserDataException
import org.gradle.api.UnknownDomainObjectException
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.bundling.Jar
import org.gradle.plugin.use.PluginDependenciesSpec
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DslAccessorsTest {
    /**
     * JUnit Jupiter creates a new test class instance for each test method, so each test starts
     * from an empty MapProject.
     */
    private val gradle = MapProject()
    private val project = gradle.project

    @Test
    fun `extension accessors get and configure by name, and refuse a missing one`() {
        val legacy = LegacyExtension()
        project.extensions.add("legacy", legacy)
        project.extensions.add("fg", DependencyManagementExtension())
        assertSame(legacy, project.legacy)
        var configured: Any? = null
        // The configure form hands the registered instance to its block, and the block captures it
        // so the test can check identity.
        project.legacy { configured = it }
        assertSame(legacy, configured)
        // channelProviders was never added, so its accessor throws UnknownDomainObjectException
        // rather than returning anything.
        assertThrows<UnknownDomainObjectException> { project.channelProviders }
    }

    @Test
    fun `dependency adders create, configure and add in every form`() {
        // Each adder called below targets one of these three names, so they are all put in before
        // the first add.
        listOf("minecraft", "minecraftEmbed", "minecraftLibrary").forEach { gradle.configurations.put(it) }
        val deps = project.dependencies
        deps.minecraft("net.minecraftforge:forge:1.7.10")
        // The block receives the created dependency, so isTransitive=false appears both on the
        // returned object and as {transitive=false} in the record.
        val configured = deps.minecraftEmbed("org.example:lib:1.0") { it.isTransitive = false }
        // The Provider proxy answers every call with the notation, so the record shows
        // org.example:lazy:2.0 and not the proxy's label.
        deps.minecraftLibrary(proxy(Provider::class.java, label = { "provider" }) { _, _ -> "org.example:lazy:2.0" }) { it.because("lazy") }
        val module = deps.minecraftLibrary("org.example", "lib", "1.0", classifier = "sources")
        // Adds made through deps.constraints are recorded with a "constraint" marker, as the fifth
        // expected line shows.
        deps.constraints.minecraftEmbed("org.example:lib:1.5") { because("pinned") }
        assertEquals(false, configured.isTransitive)
        // Passing an existing dependency object returns that same object after running the block,
        // so its record line carries the earlier classifier as well as the new because.
        assertSame(module, deps.minecraft(module) { because("again") })
        assertEquals(listOf(
            "minecraft <- net.minecraftforge:forge:1.7.10",
            "minecraftEmbed <- org.example:lib:1.0 {transitive=false}",
            "minecraftLibrary <- org.example:lazy:2.0 {because=lazy}",
            "minecraftLibrary <- org.example:lib:1.0 {classifier=sources}",
            "minecraftEmbed <- constraint org.example:lib:1.5 {because=pinned}",
            "minecraft <- org.example:lib:1.0 {classifier=sources, because=again}",
        ), gradle.added)
    }

    @Test
    fun `task accessors hand out providers of the registered task and check its type`() {
        project.tasks.register("jar", Jar::class.java)
        project.tasks.register("processResources", DefaultTask::class.java)
        assertEquals("jar", project.tasks.jar.name)
        // processResources was registered as a DefaultTask, so its typed accessor refuses it with
        // InvalidUserDataException, while jar, registered as Jar, passes.
        assertThrows<InvalidUserDataException> { project.tasks.processResources }
    }

    @Test
    fun `source-set and extra-property accessors`() {
        gradle.sourceSets.put("test")
        // The source-set accessor returns a provider, and get() yields the registered test set
        // whose ext is written next.
        val test = gradle.sourceSets.proxy.test.get()
        test.ext.set("generated", true)
        project.dependencies.ext { it.set("forgeVersion", "10.13.4") }
        assertEquals(true, test.ext.get("generated"))
        assertEquals("10.13.4", project.dependencies.ext.get("forgeVersion"))
        // LegacyExtension is combined with ExtensionAware by delegation so that project.legacy has
        // an ext to reach.
        project.extensions.add("legacy", object : LegacyExtension(), ExtensionAware by extensionAware("legacy") {})
        project.legacy.ext.set("mappings", "stable_12")
        assertEquals(mapOf("mappings" to "stable_12"), project.legacy.ext.properties)
    }

    @Test
    fun `plugin groups hold the plugins block they stand under`() {
        val spec = proxy(PluginDependenciesSpec::class.java, label = { "plugins {}" }) { _, _ -> null }
        // The group only keeps the spec it is built over; the proxy would answer null to any call,
        // but the check needs no call.
        assertSame(spec, NetMinecraftforgePluginGroup(spec).plugins)
    }
}
