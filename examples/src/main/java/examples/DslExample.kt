/*
 * Exercises the Kotlin DSL accessors from the command line against a MapProject that main fills as
 * the ForgeGradle and Shadow plugins would. main registers extensions, configurations, tasks and
 * source sets. It then reads command lines and passes each one, split into words, to run, which
 * picks an accessor by the first two words and returns something to print. The adders map holds,
 * for each configuration, one lambda per overload a build script can call, so run can reach each
 * form by name. The JvmName makes the top-level functions compile into a Java class named
 * DslExample.
 */
@file:JvmName("DslExample")

package examples

import com.github.jengelman.gradle.plugins.shadow.ShadowExtension
import com.github.jengelman.gradle.plugins.shadow.tasks.KnowsTask
import gradle.kotlin.dsl.accessors._bd1e6db17f9ec262819744c7113553af.*
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.base
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.clean
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.compileOnly
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.default
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.ext
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.extractNatives
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.java
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.jarJar
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.knows
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.minecraft
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.minecraftEmbed
import gradle.kotlin.dsl.accessors._2467a4810488fb31306fb33bb21bbe8b.reobf
import gradle.kotlin.dsl.plugins._d1a5af332538de229b12870c8f51e8c8.*
import gradle.standin.MapProject
import gradle.standin.bean
import gradle.standin.extensionAware
import gradle.standin.extensions
import gradle.standin.proxy
import net.minecraftforge.gradle.common.legacy.LegacyExtension
import net.minecraftforge.gradle.common.tasks.DownloadMavenArtifact
import net.minecraftforge.gradle.common.tasks.ExtractMCPData
import net.minecraftforge.gradle.common.tasks.ExtractNatives
import net.minecraftforge.gradle.mcp.ChannelProvidersExtension
import net.minecraftforge.gradle.mcp.tasks.GenerateSRG
import net.minecraftforge.gradle.userdev.DependencyManagementExtension
import net.minecraftforge.gradle.userdev.UserDevExtension
import net.minecraftforge.gradle.userdev.jarjar.JarJarProjectExtension
import net.minecraftforge.gradle.userdev.tasks.RenameJarInPlace
import org.gradle.api.Action
import org.gradle.api.DefaultTask
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Project
import org.gradle.api.artifacts.ConfigurablePublishArtifact
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.DependencyConstraint
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.PublishArtifact
import org.gradle.api.artifacts.dsl.ArtifactHandler
import org.gradle.api.artifacts.dsl.DependencyConstraintHandler
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.plugins.BasePluginExtension
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.provider.Provider
import org.gradle.api.provider.ProviderConvertible
import org.gradle.api.tasks.Delete
import org.gradle.api.tasks.bundling.Jar
import org.gradle.language.jvm.tasks.ProcessResources
import org.gradle.plugin.use.PluginDependenciesSpec
import org.gradle.testing.base.TestingExtension

/** One configuration's dependency adders, each form as a build script calls it. */
class Adders(
    val notation: DependencyHandler.(Any) -> Dependency?,
    val action: DependencyHandler.(String, Action<ExternalModuleDependency>) -> ExternalModuleDependency,
    val provider: DependencyHandler.(Provider<*>, Action<ExternalModuleDependency>) -> Unit,
    val convertible: DependencyHandler.(ProviderConvertible<*>, Action<ExternalModuleDependency>) -> Unit,
    val module: DependencyHandler.(String, String, String?, String?) -> ExternalModuleDependency,
    val dependency: DependencyHandler.(ExternalModuleDependency, ExternalModuleDependency.() -> Unit) -> ExternalModuleDependency,
    val constraint: DependencyConstraintHandler.(Any, DependencyConstraint.() -> Unit) -> DependencyConstraint?,
    val artifact: ArtifactHandler.(Any, ConfigurablePublishArtifact.() -> Unit) -> PublishArtifact,
)

/**
 * Each lambda fixes its receiver and forwards to the overload that its parameter types select. The
 * module lambda passes its last value by name as classifier, so a line without a classifier passes
 * null there.
 */
val adders = mapOf(
    "minecraft" to Adders({ minecraft(it) }, { n, a -> minecraft(n, a) }, { n, a -> minecraft(n, a) }, { n, a -> minecraft(n, a) },
        { g, n, v, c -> minecraft(g, n, v, classifier = c) }, { d, c -> minecraft(d, c) }, { n, c -> minecraft(n, c) }, { n, c -> minecraft(n, c) }),
    "minecraftEmbed" to Adders({ minecraftEmbed(it) }, { n, a -> minecraftEmbed(n, a) }, { n, a -> minecraftEmbed(n, a) }, { n, a -> minecraftEmbed(n, a) },
        { g, n, v, c -> minecraftEmbed(g, n, v, classifier = c) }, { d, c -> minecraftEmbed(d, c) }, { n, c -> minecraftEmbed(n, c) }, { n, c -> minecraftEmbed(n, c) }),
    "minecraftLibrary" to Adders({ minecraftLibrary(it) }, { n, a -> minecraftLibrary(n, a) }, { n, a -> minecraftLibrary(n, a) }, { n, a -> minecraftLibrary(n, a) },
        { g, n, v, c -> minecraftLibrary(g, n, v, classifier = c) }, { d, c -> minecraftLibrary(d, c) }, { n, c -> minecraftLibrary(n, c) }, { n, c -> minecraftLibrary(n, c) }),
)

/** Builds a project as the ForgeGradle and Shadow plugins would leave it, then runs each input line through the accessors. */
fun main(args: Array<String>) {
    val gradle = MapProject("mod")
    val project: Project = gradle.project
    // Gradle's part: the plugins' extensions (each made extension-aware, as Gradle decorates them), configurations, tasks, source sets
    listOf(
        "legacy" to object : LegacyExtension(), ExtensionAware by extensionAware("legacy") { override fun toString() = "LegacyExtension" },
        "fg" to object : DependencyManagementExtension(), ExtensionAware by extensionAware("fg") { override fun toString() = "DependencyManagementExtension" },
        "minecraft" to object : UserDevExtension() { override fun toString() = "UserDevExtension" },
        "channelProviders" to object : ChannelProvidersExtension(), ExtensionAware by extensionAware("channelProviders") { override fun toString() = "ChannelProvidersExtension" },
        "jarJar" to object : JarJarProjectExtension(), ExtensionAware by extensionAware("jarJar") { override fun toString() = "JarJarProjectExtension" },
        "shadow" to object : ShadowExtension(), ExtensionAware by extensionAware("shadow") { override fun toString() = "ShadowExtension" },
        "java" to bean(JavaPluginExtension::class.java, mutableMapOf("extensions" to extensions("java")), ExtensionAware::class.java) { "JavaPluginExtension" },
        "base" to bean(BasePluginExtension::class.java, mutableMapOf()) { "BasePluginExtension" },
        "testing" to bean(TestingExtension::class.java, mutableMapOf("extensions" to extensions("testing")), ExtensionAware::class.java) { "TestingExtension" },
        "sourceSets" to gradle.sourceSets.proxy,
        "reobf" to proxy(NamedDomainObjectContainer::class.java, label = { "reobf container of RenameJarInPlace" }) { m, _ -> throw UnsupportedOperationException(m) },
    ).forEach { (name, extension) -> project.extensions.add(name, extension) }
    // These names cover each configuration that run's configuration command and the adders ask
    // for, so those lookups find them.
    listOf("minecraft", "minecraftEmbed", "minecraftLibrary", "jarJar", "runtimeOnly", "runtimeClasspath", "compileOnly", "default").forEach { gradle.configurations.put(it) }
    // Each task is registered with the type its accessor expects. downloadAssets and
    // compileTestJava, which run also offers, are not registered, so those commands reach their
    // accessors with no such task present.
    mapOf("jar" to Jar::class.java, "classes" to DefaultTask::class.java, "processResources" to ProcessResources::class.java, "clean" to Delete::class.java,
        "knows" to KnowsTask::class.java, "extractSrg" to ExtractMCPData::class.java, "createSrgToMcp" to GenerateSRG::class.java,
        "downloadMcpConfig" to DownloadMavenArtifact::class.java, "extractNatives" to ExtractNatives::class.java, "reobfJar" to RenameJarInPlace::class.java,
    ).forEach { (name, type) -> project.tasks.register(name, type) }
    // Both source sets exist, but run only has an accessor for test.
    listOf("main", "test").forEach { gradle.sourceSets.put(it) }

    // Arguments are joined with spaces and then split at semicolons, so "get legacy; task jar"
    // gives two lines. With no arguments, every stdin line is read until end of input.
    val lines = if (args.isNotEmpty()) args.joinToString(" ").split(";") else generateSequence(::readLine).toList()
    for (line in lines.map { it.trim() }.filter { it.isNotEmpty() }) {
        // Lines are trimmed and blank ones are dropped, so splitting at whitespace runs always
        // leaves at least w[0].
        val w = line.split(Regex("\\s+"))
        // print leaves the cursor after the indent, so the result or the refusal appears under the
        // echoed line.
        print("> $line\n  ")
        try {
            println(run(project, gradle, w))
        } catch (e: Exception) {
            println("refused: ${e.javaClass.simpleName}: ${e.message}")
        }
    }
}

/**
 * Dispatches on w[0] and then on w[1]; each branch's value is what main prints, and a missing word
 * throws from list indexing.
 */
fun run(project: Project, gradle: MapProject, w: List<String>): Any? = when (w[0]) {
    // extension accessors: get and configure by name
    "get" -> when (w[1]) {
        "legacy" -> project.legacy; "fg" -> project.fg; "minecraft" -> project.minecraft; "channelProviders" -> project.channelProviders
        "jarJar" -> project.jarJar; "java" -> project.java; "base" -> project.base; "testing" -> project.testing; "reobf" -> project.reobf
        else -> error("no accessor for extension '${w[1]}'")
    }
    "configure" -> {
        // The configure block stores what it receives, so the reply shows the object that the
        // accessor passed to its action, through its toString.
        var seen: Any? = null
        when (w[1]) {
            "legacy" -> project.legacy { seen = it }; "fg" -> project.fg { seen = it }; "minecraft" -> project.minecraft { seen = it }
            "channelProviders" -> project.channelProviders { seen = it }; "jarJar" -> project.jarJar { seen = it }; "java" -> project.java { seen = it }
            "base" -> project.base { seen = it }; "testing" -> project.testing { seen = it }; "reobf" -> project.reobf { seen = it }
            else -> error("no accessor for extension '${w[1]}'")
        }
        "configured $seen"
    }
    // dependency adders: dep FORM CONFIGURATION NOTATION (module form: GROUP NAME VERSION [CLASSIFIER])
    "dep" -> {
        // Only minecraft, minecraftEmbed and minecraftLibrary have adders; any other configuration
        // name stops here with an error.
        val add = adders[w[2]] ?: error("no adders for configuration '${w[2]}'")
        val deps = project.dependencies
        // The action, provider and convertible forms all get this action, which turns off
        // transitivity on the dependency they add.
        val notTransitive = Action<ExternalModuleDependency> { it.isTransitive = false }
        // The provider answers get with the notation word and throws for any other method; the
        // convertible form wraps this same provider, because its proxy returns it for every call.
        val lazy = proxy(Provider::class.java, label = { "provider of ${w[3]}" }) { m, _ -> if (m == "get") w[3] else throw UnsupportedOperationException(m) }
        // The when's value is discarded, and the reply is the newest entry of the add record, or
        // null while nothing has been recorded. In the constraint form the reason takes the text
        // after the last colon, so org.example:lib:1.5 gives "kept at 1.5".
        when (w[1]) {
            "notation" -> add.notation(deps, w[3])
            "action" -> add.action(deps, w[3], notTransitive)
            "provider" -> add.provider(deps, lazy, notTransitive)
            "convertible" -> add.convertible(deps, proxy(ProviderConvertible::class.java, label = { "convertible" }) { _, _ -> lazy }, notTransitive)
            "module" -> add.module(deps, w[3], w[4], w.getOrNull(5), w.getOrNull(6))
            "dependency" -> add.dependency(deps, deps.create(w[3]) as ExternalModuleDependency) { because("given as a dependency object") }
            "constraint" -> add.constraint(deps.constraints, w[3]) { because("kept at ${w[3].substringAfterLast(':')}") }
            "artifact" -> add.artifact(project.artifacts, w[3]) { classifier = "dev" }
            else -> error("no dependency form '${w[1]}'")
        }
        "added ${gradle.added.lastOrNull()}"
    }
    // configuration, task and source-set accessors
    "configuration" -> when (w[1]) {
        "minecraft" -> project.configurations.minecraft; "minecraftEmbed" -> project.configurations.minecraftEmbed; "jarJar" -> project.configurations.jarJar
        "runtimeOnly" -> project.configurations.runtimeOnly; "runtimeClasspath" -> project.configurations.runtimeClasspath
        "compileOnly" -> project.configurations.compileOnly; "default" -> project.configurations.default
        else -> error("no accessor for configuration '${w[1]}'")
    }
    "task" -> when (w[1]) {
        "jar" -> project.tasks.jar; "classes" -> project.tasks.classes; "processResources" -> project.tasks.processResources; "clean" -> project.tasks.clean
        "knows" -> project.tasks.knows; "extractSrg" -> project.tasks.extractSrg; "createSrgToMcp" -> project.tasks.createSrgToMcp
        "downloadMcpConfig" -> project.tasks.downloadMcpConfig; "extractNatives" -> project.tasks.extractNatives
        "downloadAssets" -> project.tasks.downloadAssets; "compileTestJava" -> project.tasks.compileTestJava
        else -> error("no accessor for task '${w[1]}'")
    }
    "sourceset" -> (project.extensions.getByName("sourceSets") as org.gradle.api.tasks.SourceSetContainer).test
    // extra properties: extra OWNER KEY VALUE, set through the owner's `ext` accessor and read back
    "extra" -> {
        // shadow and sourceSets are taken from the extension container by name and cast, then
        // given the ext accessor.
        val ext = project.extensions
        // Each owner resolves to its extra properties through ext; test first goes through the
        // source-set accessor's provider.
        val extra = when (w[1]) {
            "legacy" -> project.legacy.ext; "fg" -> project.fg.ext; "channelProviders" -> project.channelProviders.ext; "jarJar" -> project.jarJar.ext
            "shadow" -> (ext.getByName("shadow") as ShadowExtension).ext; "java" -> project.java.ext; "testing" -> project.testing.ext
            "dependencies" -> project.dependencies.ext; "sourceSets" -> (ext.getByName("sourceSets") as org.gradle.api.tasks.SourceSetContainer).ext
            "test" -> (ext.getByName("sourceSets") as org.gradle.api.tasks.SourceSetContainer).test.get().ext
            else -> error("no ext accessor for '${w[1]}'")
        }
        // The value is stored as the string from the line and read back from the same object, so
        // "extra legacy mappings stable_12" replies "mappings = stable_12".
        extra.set(w[2], w[3])
        "${w[2]} = ${extra.get(w[2])}"
    }
    // plugin groups: the group a plugin id's prefix stands under
    "plugins" -> {
        // The spec's handler throws UnsupportedOperationException for any method it receives, so a
        // group constructor that called into the spec would be refused here.
        val spec = proxy(PluginDependenciesSpec::class.java, label = { "plugins {}" }) { m, _ -> throw UnsupportedOperationException(m) }
        // There is one group class for each dotted id prefix, so "org.jetbrains.kotlin" gives
        // OrgJetbrainsKotlinPluginGroup; the reply names the class and the spec's text.
        when (w[1]) {
            "org" -> OrgPluginGroup(spec); "org.gradle" -> OrgGradlePluginGroup(spec); "org.jetbrains" -> OrgJetbrainsPluginGroup(spec)
            "org.jetbrains.kotlin" -> OrgJetbrainsKotlinPluginGroup(spec); "org.jetbrains.kotlin.native" -> OrgJetbrainsKotlinNativePluginGroup(spec)
            "org.jetbrains.kotlin.platform" -> OrgJetbrainsKotlinPlatformPluginGroup(spec); "org.jetbrains.kotlin.plugin" -> OrgJetbrainsKotlinPluginPluginGroup(spec)
            "net" -> NetPluginGroup(spec); "net.minecraftforge" -> NetMinecraftforgePluginGroup(spec)
            else -> error("no plugin group '${w[1]}'")
        }.let { "${it.javaClass.simpleName} over $spec" }
    }
    else -> error("unknown command '${w[0]}'")
}
