package su.galmetia.voice.groups.libs.mcdsl.command

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.tree.LiteralCommandNode
import java.util.function.Predicate
import kotlin.collections.ArrayDeque
import kotlin.coroutines.CoroutineContext
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.launch

class DslCommandBuilder<S>(
    builder: ArgumentBuilder<S, *>,
) {
    /**
     * Per-thread, so commands running on different threads never see each other's context. It
     * holds a value only inside an executes block or a coroutine started by executesCoroutine.
     */
    private val currentContext = ThreadLocal<CommandContext<S>>()

    /**
     * Returns a coroutine context element that carries the [CommandContext]
     * currently set on the calling thread.
     */
    fun currentContextElement(): CoroutineContext.Element = currentContext.asContextElement()

    private val arguments = mutableListOf(builder)
    private val optionalArguments = mutableListOf<RequiredArgumentBuilder<S, *>>()
    private val commands = mutableListOf<ArgumentBuilder<S, *>>()

    private var requirement: Predicate<S>? = null
    private var executesAction: Command<S>? = null

    fun addArgument(argument: RequiredArgumentBuilder<S, *>) {
        arguments.add(argument)
    }

    inline fun <reified T : Any> argumentOr(
        name: String,
        type: ArgumentType<T>,
        defaultValue: T,
        noinline builder: RequiredArgumentBuilder<S, T>.() -> Unit = {},
    ): Argument<S, T> {
        // The default is captured once here, so every execution that omits the argument gets this
        // same instance.
        return argumentOr(name, type, T::class.java, { defaultValue }, builder)
    }

    inline fun <reified T : Any> argumentOr(
        name: String,
        type: ArgumentType<T>,
        noinline defaultValue: (CommandContext<S>) -> T,
        noinline builder: RequiredArgumentBuilder<S, T>.() -> Unit = {},
    ): Argument<S, T> {
        return argumentOr(name, type, T::class.java, defaultValue, builder)
    }

    fun <T : Any> argumentOr(
        name: String,
        type: ArgumentType<T>,
        typeClass: Class<T>,
        defaultValue: (CommandContext<S>) -> T,
        builder: RequiredArgumentBuilder<S, T>.() -> Unit = {},
    ): Argument<S, T> {
        // The argument is recorded as optional as well as appended to the chain. buildStack then
        // also attaches the action to the node before it, so the command runs without it.
        RequiredArgumentBuilder.argument<S, T>(name, type)
            .apply(builder)
            .also(optionalArguments::add)
            .also(::addArgument)

        return Argument { context ->
            try {
                // Brigadier throws IllegalArgumentException when no argument of this name was
                // parsed, which is the case that falls back to the default.
                context.getArgument(name, typeClass)
            } catch (e: IllegalArgumentException) {
                defaultValue(context)
            }
        }
    }

    inline fun <reified T : Any> argument(
        name: String,
        type: ArgumentType<T>,
        noinline builder: RequiredArgumentBuilder<S, T>.() -> Unit = {},
    ): Argument<S, T> {
        return argument(name, type, T::class.java, builder)
    }

    fun <T : Any> argument(
        name: String,
        type: ArgumentType<T>,
        typeClass: Class<T>,
        builder: RequiredArgumentBuilder<S, T>.() -> Unit = {},
    ): Argument<S, T> {
        RequiredArgumentBuilder.argument<S, T>(name, type)
            .apply(builder)
            .also(::addArgument)

        return Argument { context -> context.getArgument(name, typeClass) }
    }

    fun redirect(
        name: String,
        redirectTo: String,
    ) {
        // The target must already be registered through commands, or first() throws
        // NoSuchElementException. It is built now, so later changes to that builder are not seen
        // by the redirect.
        val redirectTarget = commands
            .filterIsInstance<LiteralArgumentBuilder<S>>()
            .first { it.literal == redirectTo }

        commands.add(
            LiteralArgumentBuilder.literal<S>(name)
                .redirect(redirectTarget.build()),
        )
    }

    /**
     * Registers a sub-branch created with [branchCommandBuilder] from [builder].
     */
    fun branch(builder: DslCommandBuilder<S>.() -> Unit) {
        branch(branchCommandBuilder(builder))
    }

    fun branch(branchBuilder: DslCommandBuilder<S>) {
        require(branchBuilder.isBranchSource) {
            "branch(...) requires a builder created via branchCommandBuilder { ... }"
        }

        // Depth 1 drops the branch builder's first argument and chains from its second.
        commands.add(branchBuilder.buildStack(depth = 1))
    }

    /**
     * Registers a sub-command built from an existing builder, which must not be
     * created via [branchCommandBuilder] (use [branch] for that).
     */
    fun literalCommand(builder: DslCommandBuilder<S>) {
        require(!builder.isBranchSource) {
            "literalCommand(...) cannot accept a branchCommandBuilder; use branch(...) instead"
        }

        commands.add(builder.buildStack())
    }

    /**
     * Registers a sub-command rooted at a literal named [name], configured
     * by [builder].
     */
    fun literalCommand(name: String, builder: DslCommandBuilder<S>.() -> Unit = {}) {
        val literalBuilder = LiteralArgumentBuilder.literal<S>(name)

        commands.add(
            DslCommandBuilder(literalBuilder)
                .apply(builder)
                .buildStack(),
        )
    }

    fun requires(requirement: Predicate<S>) {
        // Repeated calls AND the predicates together, so every one must pass.
        this.requirement = this.requirement?.and(requirement) ?: requirement
    }

    /**
     * Runs [runnable] synchronously when the command executes.
     *
     * The [CommandContext] is set as the current context while [runnable] runs,
     * so argument delegates can be read from it.
     */
    fun executes(runnable: CommandContext<S>.() -> Unit) {
        check(executesAction == null) { "executes/executesCoroutine has already been set" }

        // The previous context is restored afterwards, so a nested execution on the same thread
        // does not clear the outer one.
        executesAction = Command<S> { context ->
            val previousContext = currentContext.get()

            try {
                currentContext.set(context)

                context.runnable()
            } finally {
                if (previousContext == null) {
                    currentContext.remove()
                } else {
                    currentContext.set(previousContext)
                }
            }

            // Brigadier's success count. This is always 1, even for the coroutine variant, which
            // returns before its work finishes.
            1
        }
    }

    /** Launches [runnable] in a coroutine of the given [scope] when the command executes. */
    fun executesCoroutine(scope: CoroutineScope, runnable: suspend CommandContext<S>.() -> Unit) {
        check(executesAction == null) { "executes/executesCoroutine has already been set" }

        executesAction = Command<S> { context ->
            // Propagate the current context so launched coroutines can access it.
            scope.launch(currentContext.asContextElement(context)) {
                runnable(context)
            }

            1
        }
    }

    fun <T : ArgumentBuilder<S, T>> buildStack(depth: Int = 0): ArgumentBuilder<S, T> {
        // Building adds requirements, actions and children to the shared Brigadier builders, so a
        // second pass would attach them twice.
        check(!built) { "DslCommandBuilder has already been built" }
        built = true

        // Sub-commands hang off the root of the chain (the first argument after the skipped
        // [depth]), so they are allowed only when no arguments follow it.
        require(arguments.size == depth + 1 || commands.isEmpty()) {
            "DslCommandBuilder cannot mix arguments with sub-commands or branches; " +
                "arguments must be the leaf"
        }

        requirement?.let { requirement ->
            arguments.forEach { it.requires(requirement) }
        }

        // Example: with the chain [root, a, b] and b optional, both b and a get the action. toSet
        // stops a node from receiving it twice.
        executesAction?.let { executesAction ->
            val terminalArguments = listOf(arguments.last()) +
                optionalArguments.map { optionalArgument ->
                    arguments[arguments.indexOf(optionalArgument) - 1]
                }

            terminalArguments.toSet().forEach { it.executes(executesAction) }
        }

        // Skip the first [depth] arguments and chain the rest, each into the one before it.
        val stack = ArrayDeque(arguments.drop(depth))
        require(stack.isNotEmpty()) { "No arguments found" }

        // Chaining runs from the leaf upward because Brigadier's then(builder) builds the child at
        // once. Each child must be complete, with its requirement and action set, before it is
        // attached.
        var last = stack.removeLast()

        while (stack.isNotEmpty()) {
            last = stack.removeLast().then(last)
        }

        commands.forEach { last.then(it) }

        @Suppress("UNCHECKED_CAST")
        return last as ArgumentBuilder<S, T>
    }

    /** Builds the stack and returns its root as a literal builder. */
    fun buildLiteralStack(depth: Int = 0): LiteralArgumentBuilder<S> {
        @Suppress("UNCHECKED_CAST")
        return buildStack<LiteralArgumentBuilder<S>>(depth) as LiteralArgumentBuilder<S>
    }

    fun <T : LiteralCommandNode<S>> build(): T {
        @Suppress("UNCHECKED_CAST")
        return buildStack<LiteralArgumentBuilder<S>>()
            .build() as T
    }

    /** Reads the argument from the context of the command currently executing. */
    operator fun <T> Argument<S, T>.provideDelegate(
        thisRef: Any?,
        property: KProperty<*>,
    ): ReadOnlyProperty<Any?, T> {
        // Valid only while a command is executing. Outside that, the current context is null when
        // the getter runs.
        return ReadOnlyProperty { _, _ ->
            getter(currentContext.get())
        }
    }

    class Argument<S, T>(
        internal val getter: (CommandContext<S>) -> T,
    ) {
        fun getValue(context: CommandContext<S>): T = getter(context)
    }

    private var built = false

    internal var isBranchSource: Boolean = false
}
