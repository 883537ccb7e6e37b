package su.galmetia.voice.groups.libs.mcdsl.command

import com.mojang.brigadier.builder.LiteralArgumentBuilder

/** A builder rooted at the literal [name], configured by [builder]. */
fun <S> literalCommandBuilder(name: String, builder: DslCommandBuilder<S>.() -> Unit = {}): DslCommandBuilder<S> =
    DslCommandBuilder<S>(LiteralArgumentBuilder.literal(name)).apply(builder)

/**
 * A builder for [DslCommandBuilder.branch]: its first node is a placeholder that the branch drops,
 * so the arguments added by [builder] chain straight onto the node the branch is added to.
 */
fun <S> branchCommandBuilder(builder: DslCommandBuilder<S>.() -> Unit): DslCommandBuilder<S> =
    DslCommandBuilder<S>(LiteralArgumentBuilder.literal("branch"))
        .apply { isBranchSource = true }
        .apply(builder)
