// Stand-in for Gradle's runtime (the served gradle-api holds only its interfaces): a project whose extension
// container, configurations, dependency/constraint/artifact handlers and task container are plain proxies over
// maps, doing what the generated build-script accessors call on them.
package gradle.standin

import org.gradle.api.Action
import org.gradle.api.InvalidUserDataException
import org.gradle.api.NamedDomainObjectProvider
import org.gradle.api.Project
import org.gradle.api.UnknownDomainObjectException
import org.gradle.api.artifacts.ConfigurablePublishArtifact
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.ConfigurationContainer
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.DependencyConstraint
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.dsl.ArtifactHandler
import org.gradle.api.artifacts.dsl.DependencyConstraintHandler
import org.gradle.api.artifacts.dsl.DependencyHandler
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.ExtraPropertiesExtension
import org.gradle.api.provider.Provider
import org.gradle.api.provider.ProviderConvertible
import org.gradle.api.tasks.SourceSet
import org.gradle.api.tasks.SourceSetContainer
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.TaskProvider
import java.lang.reflect.Proxy

/** A proxy of [type] (and [more]) whose calls go to [call] with the method name and arguments; toString gives [label]. */
@Suppress("UNCHECKED_CAST")
fun <T> proxy(type: Class<T>, vararg more: Class<*>, label: () -> String, call: (String, List<Any?>) -> Any?): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type, *more)) { self, m, args ->
        val a = args?.toList() ?: emptyList()
        when (m.name) {
            "toString" -> label()
            "hashCode" -> System.identityHashCode(self)
            "equals" -> self === a[0]
            else -> call(m.name, a) ?: if (m.returnType == java.lang.Boolean.TYPE) false else null
        }
    } as T

/** A value object (dependency, constraint, artifact, plain extension) over [props]: getX/isX read X, setX and other one-argument calls write it. */
fun <T> bean(type: Class<T>, props: MutableMap<String, Any?>, vararg more: Class<*>, label: () -> String = { props.filterKeys { it != "extensions" }.toString() }): T =
    proxy(type, *more, label = label) { name, a ->
        val key = Regex("^(get|is|set)(?=[A-Z])").replace(name, "").replaceFirstChar { it.lowercase() }
        // Any one-argument call writes a key named after the method, so because("x") stores
        // "because" and getReason stays null, whereas Gradle records the reason.
        if (a.isEmpty()) props[key] else { props[key] = a[0]; null }
    }

/** Extra properties (`ext`) of [owner]. */
fun extra(owner: String): ExtraPropertiesExtension {
    val props = linkedMapOf<String, Any?>()
    lateinit var self: ExtraPropertiesExtension
    self = proxy(ExtraPropertiesExtension::class.java, label = { "ext of $owner $props" }) { name, a ->
        when (name) {
            "get" -> if (a[0] in props) props[a[0]] else throw ExtraPropertiesExtension.UnknownPropertyException(self, a[0] as String)
            "set" -> { props[a[0] as String] = a[1]; null }
            "has" -> a[0] in props
            "getProperties" -> props.toMap()
            else -> throw UnsupportedOperationException(name)
        }
    }
    return self
}

/** The extension container of [owner], holding its `ext` from the start as Gradle's does. */
@Suppress("UNCHECKED_CAST")
fun extensions(owner: String): ExtensionContainer {
    val byName = linkedMapOf<String, Any?>("ext" to extra(owner))
    fun get(name: Any?) = byName[name] ?: throw UnknownDomainObjectException("Extension with name '$name' does not exist on $owner.")
    // Add overwrites an extension of the same name, whereas Gradle's container throws; create and
    // getByType throw UnsupportedOperationException here.
    return proxy(ExtensionContainer::class.java, label = { "extensions of $owner ${byName.keys}" }) { name, a ->
        when (name) {
            "add" -> { byName[a[a.size - 2] as String] = a.last(); null }
            "getByName" -> get(a[0])
            "findByName" -> byName[a[0]]
            "configure" -> { (a[1] as Action<Any?>).execute(get(a[0])); null }
            "getExtraProperties" -> byName["ext"]
            else -> throw UnsupportedOperationException(name)
        }
    }
}

/** What Gradle adds to each extension object it creates: its own extension container. */
fun extensionAware(owner: String): ExtensionAware = bean(ExtensionAware::class.java, mutableMapOf("extensions" to extensions(owner)))

/** A named container of [owner] over a map: elements are put by [put] (register/create) and handed out as providers by `named`. */
class MapContainer<C>(type: Class<C>, val owner: String, private val providerType: Class<*>, val element: (String, Class<*>?) -> Pair<Any?, Class<*>>) {
    /** name -> (element, its type); tasks are kept by type only, as they are never realised here. */
    val byName = linkedMapOf<String, Pair<Any?, Class<*>>>()
    private val extensions = extensions(owner)

    // A name already present returns the existing element, so register and create on a taken name
    // succeed here, whereas Gradle throws for a duplicate.
    fun put(name: String, type: Class<*>? = null) = byName.getOrPut(name) { element(name, type) }

    fun get(name: Any?) = byName[name] ?: throw UnknownDomainObjectException("$owner: '$name' not found.")

    @Suppress("UNCHECKED_CAST")
    fun provider(name: String, type: Class<*>): Any {
        val (value, actual) = get(name)
        if (!type.isAssignableFrom(actual)) throw InvalidUserDataException("The domain object '$name' (${actual.simpleName}) is not a subclass of the given type (${type.name}).")
        // For a task the value is null, so configure and get hand out null where Gradle gives the
        // realised task.
        return proxy(providerType, label = { "$owner '$name' (${actual.simpleName})" }) { m, a ->
            when (m) {
                "getName" -> name
                "get", "getOrNull" -> value
                "isPresent" -> true
                "configure" -> { (a[0] as Action<Any?>).execute(value); null }
                else -> throw UnsupportedOperationException(m)
            }
        }
    }

    // Configure actions given to register, create or maybeCreate are never run, whereas Gradle
    // runs them on the element, lazily for register.
    val proxy: C = proxy(type, ExtensionAware::class.java, label = { "$owner ${byName.keys}" }) { m, a ->
        when (m) {
            "register" -> { put(a[0] as String, a.getOrNull(1) as? Class<*>); provider(a[0] as String, Any::class.java) }
            "create", "maybeCreate" -> put(a[0] as String, a.getOrNull(1) as? Class<*>).first
            "named" -> provider(a[0] as String, a.getOrNull(1) as? Class<*> ?: Any::class.java)
            "getByName" -> get(a[0]).first
            "getNames" -> byName.keys.toSortedSet()
            "getExtensions" -> extensions
            else -> throw UnsupportedOperationException(m)
        }
    }
}

/** A project with its extension container, configurations, dependency, constraint and artifact handlers, tasks and source sets. */
class MapProject(val name: String = "mod") {
    /** What the handlers added, in order: "configuration <- dependency / constraint / artifact". */
    val added = mutableListOf<String>()
    val extensions = extensions("project '$name'")
    val configurations = MapContainer(ConfigurationContainer::class.java, "configuration", NamedDomainObjectProvider::class.java) { n, _ ->
        proxy(Configuration::class.java, label = { "configuration '$n'" }) { m, _ -> if (m == "getName") n else throw UnsupportedOperationException(m) } to Configuration::class.java
    }
    val tasks = MapContainer(TaskContainer::class.java, "task", TaskProvider::class.java) { _, type -> null to (type ?: org.gradle.api.DefaultTask::class.java) }
    val sourceSets = MapContainer(SourceSetContainer::class.java, "source set", NamedDomainObjectProvider::class.java) { n, _ ->
        bean(SourceSet::class.java, mutableMapOf("name" to n, "extensions" to extensions("source set '$n'")), ExtensionAware::class.java) { "source set '$n'" } to SourceSet::class.java
    }

    private fun add(configuration: Any?, what: Any?) = what.also { configurations.get(configuration); added += "$configuration <- $what" }

    @Suppress("UNCHECKED_CAST")
    private fun <T> create(type: Class<T>, notation: Any?, kind: String): T {
        if (type.isInstance(notation)) return notation as T
        // A string notation is split on colons into group, name and version only, so a classifier
        // after a fourth colon is dropped and an @extension stays in the version.
        val props: MutableMap<String, Any?> = if (notation is Map<*, *>) notation.entries.associateTo(linkedMapOf()) { it.key.toString() to it.value }
            else notation.toString().split(":").let { mutableMapOf("group" to it[0], "name" to it.getOrNull(1), "version" to it.getOrNull(2)) }
        return bean(type, props) { kind + describe(props) }
    }

    private fun describe(props: Map<String, Any?>) =
        "${props["group"]}:${props["name"]}:${props["version"]}" + (props - setOf("group", "name", "version")).let { if (it.isEmpty()) "" else " $it" }

    @Suppress("UNCHECKED_CAST")
    private fun configured(dependency: Any?, action: Any?) = dependency.also { (action as Action<Any?>?)?.execute(it) }

    val constraints: DependencyConstraintHandler = proxy(DependencyConstraintHandler::class.java, label = { "constraints" }) { m, a ->
        if (m != "add") throw UnsupportedOperationException(m)
        add(a[0], configured(create(DependencyConstraint::class.java, a[1], "constraint "), a.getOrNull(2)))
    }

    private val dependencyExtensions = extensions("dependencies")
    /**
     * Add ignores a third, configuring argument, which Gradle's handler applies to the new
     * dependency.
     */
    val dependencies: DependencyHandler = proxy(DependencyHandler::class.java, label = { "dependencies" }) { m, a ->
        when (m) {
            "create" -> create(ExternalModuleDependency::class.java, a[0], "")
            "add" -> add(a[0], create(ExternalModuleDependency::class.java, a[1], ""))
            "addProvider" -> { add(a[0], configured(create(ExternalModuleDependency::class.java, (a[1] as Provider<*>).get(), ""), a.getOrNull(2))); null }
            "addProviderConvertible" -> { add(a[0], configured(create(ExternalModuleDependency::class.java, (a[1] as ProviderConvertible<*>).asProvider().get(), ""), a.getOrNull(2))); null }
            "getConstraints" -> constraints
            "getExtensions" -> dependencyExtensions
            else -> throw UnsupportedOperationException(m)
        }
    }

    val artifacts: ArtifactHandler = proxy(ArtifactHandler::class.java, label = { "artifacts" }) { _, a ->
        val props = mutableMapOf<String, Any?>("file" to a[1])
        add(a[0], configured(bean(ConfigurablePublishArtifact::class.java, props) { "artifact $props" }, a.getOrNull(2)))
    }

    val project: Project = proxy(Project::class.java, label = { "project '$name'" }) { m, _ ->
        when (m) {
            "getName" -> name
            "getExtensions" -> extensions
            "getConfigurations" -> configurations.proxy
            "getDependencies" -> dependencies
            "getArtifacts" -> artifacts
            "getTasks" -> tasks.proxy
            else -> throw UnsupportedOperationException(m)
        }
    }
}
