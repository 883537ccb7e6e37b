package su.galmetia.voice.groups.libs.mcdsl.command.extension

import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionProvider
import com.mojang.brigadier.suggestion.SuggestionsBuilder

/** Suggestions written as a block over the [SuggestionsBuilder], given the command context. */
fun <S> RequiredArgumentBuilder<S, *>.suggests(block: SuggestionsBuilder.(CommandContext<S>) -> Unit) {
    suggests(SuggestionProvider<S> { context, builder ->
        builder.block(context)
        builder.buildFuture()
    })
}
