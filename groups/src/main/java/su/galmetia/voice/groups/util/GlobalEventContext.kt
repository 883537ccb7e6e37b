package su.galmetia.voice.groups.util

import java.util.concurrent.CopyOnWriteArrayList
import su.galmetia.voice.groups.api.event.GroupEvent

/**
 * Remembers listeners registered through [scoped] so they can all be unregistered at once.
 */
class GlobalEventContext {
    private val registrations = CopyOnWriteArrayList<() -> Unit>()

    internal fun add(unregister: () -> Unit) {
        registrations += unregister
    }

    fun unregisterListeners() {
        registrations.forEach { it() }
        registrations.clear()
    }
}

/**
 * A group event whose listeners are registered within [context].
 */
class ScopedEvent<L : Any>(private val event: GroupEvent<L>, private val context: GlobalEventContext) {
    fun registerListener(listener: L): L {
        event.registerListener(listener)
        context.add { event.unregisterListener(listener) }
        return listener
    }
}

fun <L : Any> GroupEvent<L>.scoped(context: GlobalEventContext): ScopedEvent<L> = ScopedEvent(this, context)
