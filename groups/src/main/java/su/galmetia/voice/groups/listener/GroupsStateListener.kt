/*
 * Turns group events into per-player state pushes over the groups channel. Each event handler
 * collects the affected ids into a shared dirty set, and so do the UDP connect and disconnect
 * hooks. Those ids are the group's online players, its invitees and any extra player, kept only if
 * they have a session. Each handler then pokes a conflated signal channel. A coroutine started by
 * register waits on that signal and calls flush, which drains the set and sends each player its
 * own projected state; unregister removes the listeners and cancels that coroutine.
 */
package su.galmetia.voice.groups.listener

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import su.galmetia.voice.api.event.EventPriority
import su.galmetia.voice.api.event.EventSubscribe
import su.galmetia.voice.api.server.PlasmoBaseVoiceServer
import su.galmetia.voice.api.server.event.connection.UdpClientConnectedEvent
import su.galmetia.voice.api.server.event.connection.UdpClientDisconnectedEvent
import su.galmetia.voice.groups.api.Group
import su.galmetia.voice.groups.api.event.GroupInviteEvent
import su.galmetia.voice.groups.api.event.GroupInviteRemovedEvent
import su.galmetia.voice.groups.api.event.GroupNameChangedEvent
import su.galmetia.voice.groups.api.event.GroupOwnerChangedEvent
import su.galmetia.voice.groups.api.event.GroupPasswordChangedEvent
import su.galmetia.voice.groups.api.event.GroupPermissionsChangedEvent
import su.galmetia.voice.groups.api.event.GroupPersistentChangedEvent
import su.galmetia.voice.groups.api.event.PlayerBannedFromGroupEvent
import su.galmetia.voice.groups.api.event.PlayerJoinedGroupEvent
import su.galmetia.voice.groups.api.event.PlayerLeftGroupEvent
import su.galmetia.voice.groups.api.event.PlayerUnbannedFromGroupEvent
import su.galmetia.voice.groups.channel.ChannelServer
import su.galmetia.voice.groups.channel.GroupsProjection
import su.galmetia.voice.groups.channel.GroupsSessionManager
import su.galmetia.voice.groups.group.GroupsManager
import su.galmetia.voice.groups.protocol.ChannelMessage
import su.galmetia.voice.groups.protocol.GroupsStateChanged
import su.galmetia.voice.groups.protocol.channelMsgPack
import su.galmetia.voice.groups.util.GlobalEventContext
import su.galmetia.voice.groups.util.scoped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Watches group events and keeps the groups channel fresh.
 */
public class GroupsStateListener(
    private val channel: ChannelServer,
    private val sessions: GroupsSessionManager,
    private val voiceServer: PlasmoBaseVoiceServer,
    private val groupManager: GroupsManager,
    private val projection: GroupsProjection,
) {
    /**
     * Set of player ids awaiting a push; duplicates collapse, so a player marked by several events
     * before a flush gets one message.
     */
    private val dirty: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    /**
     * Conflated, so many signals sent before the loop wakes merge into one pending wake-up and
     * trySend never has to suspend.
     */
    private val flushSignal: Channel<Unit> = Channel(Channel.CONFLATED)
    /**
     * Runs only the flush loop; cancelled by unregister.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val events = GlobalEventContext()

    public fun register() {
        // membership / ownership
        PlayerJoinedGroupEvent.scoped(events).registerListener { group, player ->
            markGroup(group, player.instance.uuid)
        }
        // The leaving player is passed explicitly so they are marked even if no longer among the
        // group's online players.
        PlayerLeftGroupEvent.scoped(events).registerListener { group, player, _ ->
            markGroup(group, player.id)
        }
        // The banned player is passed explicitly for the same reason as a leaving one.
        PlayerBannedFromGroupEvent.scoped(events).registerListener { group, player, _ ->
            markGroup(group, player.id)
        }
        PlayerUnbannedFromGroupEvent.scoped(events).registerListener { group, player ->
            markGroup(group, player.id)
        }
        GroupOwnerChangedEvent.scoped(events).registerListener { group, _, _ ->
            markGroup(group)
        }
        GroupNameChangedEvent.scoped(events).registerListener { group, _, _ ->
            markGroup(group)
        }
        GroupPasswordChangedEvent.scoped(events).registerListener { group, _, _ ->
            markGroup(group)
        }
        GroupPermissionsChangedEvent.scoped(events).registerListener { group, _, _ ->
            markGroup(group)
        }
        GroupPersistentChangedEvent.scoped(events).registerListener { group, _ ->
            markGroup(group)
        }
        // invites
        GroupInviteEvent.scoped(events).registerListener { group, _, target ->
            markGroup(group, target.instance.uuid)
        }
        // The removed invite's target is passed explicitly because it may no longer appear in the
        // group's invites.
        GroupInviteRemovedEvent.scoped(events).registerListener { group, invite, _ ->
            markGroup(group, invite.target.id)
        }

        // errors are logged, never rethrown, so the flush loop keeps running
        scope.launch {
            // Suspends until a signal arrives; the loop ends when the scope is cancelled.
            for (signal in flushSignal) {
                try {
                    flush()
                } catch (e: Exception) {
                    logger.error("Failed to push groups state", e)
                }
            }
        }
    }

    public fun unregister(): Unit = events.unregisterListeners().also { scope.cancel() }

    public fun flush() {
        // pushes are serialized on the group manager
        synchronized(groupManager) {
            val iterator = dirty.iterator()
            while (iterator.hasNext()) {
                val playerId = iterator.next()
                // Removing the id before sending means a mark made during the send re-adds it and
                // raises a new signal, so that update is pushed on the next pass.
                iterator.remove()
                // The session may have ended after the id was marked; such ids are dropped, not
                // retried.
                if (!sessions.contains(playerId)) continue
                val player = voiceServer.playerManager.getPlayerById(playerId).orElse(null) ?: continue
                // The message is tagged with the serializer's serial name, and its payload is the
                // state projected for this particular player.
                channel.send(
                    player.instance,
                    ChannelMessage(
                        GroupsStateChanged.serializer().descriptor.serialName,
                        payload = channelMsgPack.encodeToByteArray(
                            GroupsStateChanged.serializer(),
                            GroupsStateChanged(projection.state(player)),
                        ),
                    ),
                )
            }
        }
    }

    @EventSubscribe(priority = EventPriority.HIGHEST)
    public fun onUdpConnected(event: UdpClientConnectedEvent) {
        // Marks the connecting player's group; a player in no group marks nothing.
        groupManager.getPlayerGroup(event.connection.player.instance.uuid)?.let(::markGroup)
    }

    @EventSubscribe(priority = EventPriority.HIGHEST)
    public fun onUdpDisconnected(event: UdpClientDisconnectedEvent) {
        groupManager.getPlayerGroup(event.connection.player.instance.uuid)?.let(::markGroup)
    }

    /**
     * Example: two online members, one invitee and one extra id give four ids; if only three have
     * sessions, those three are added and one signal is sent.
     */
    private fun markGroup(group: Group, vararg extra: UUID) {
        dirty += buildList {
            group.onlinePlayers.forEach { add(it.instance.uuid) }
            group.invites.forEach { add(it.target.id) }
            extra.forEach { add(it) }
        }.filter { sessions.contains(it) }
        flushSignal.trySend(Unit)
    }
}
