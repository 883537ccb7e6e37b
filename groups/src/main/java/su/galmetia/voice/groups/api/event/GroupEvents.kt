package su.galmetia.voice.groups.api.event

import java.util.concurrent.CopyOnWriteArrayList
import su.galmetia.slib.api.entity.player.McGameProfile
import su.galmetia.voice.api.server.player.VoicePlayer
import su.galmetia.voice.groups.api.Group
import su.galmetia.voice.groups.api.Invite

/**
 * A kind of group change; listeners of type [L] are called, in registration order, after the
 * change was made.
 */
open class GroupEvent<L : Any> {
    private val listeners = CopyOnWriteArrayList<L>()

    fun registerListener(listener: L): L = listener.also { listeners += it }

    fun unregisterListener(listener: L) {
        listeners -= listener
    }

    fun fire(call: (L) -> Unit) = listeners.forEach(call)
}

/** (group, player) */
object PlayerJoinedGroupEvent : GroupEvent<(Group, VoicePlayer) -> Unit>()

/** (group, player, kicked) */
object PlayerLeftGroupEvent : GroupEvent<(Group, McGameProfile, Boolean) -> Unit>()

/** (group, player, wasMember) */
object PlayerBannedFromGroupEvent : GroupEvent<(Group, McGameProfile, Boolean) -> Unit>()

/** (group, player) */
object PlayerUnbannedFromGroupEvent : GroupEvent<(Group, McGameProfile) -> Unit>()

/** (group, old owner, new owner) */
object GroupOwnerChangedEvent : GroupEvent<(Group, McGameProfile?, McGameProfile?) -> Unit>()

/** (group, old name, new name) */
object GroupNameChangedEvent : GroupEvent<(Group, String, String) -> Unit>()

/** (group, old password, new password) */
object GroupPasswordChangedEvent : GroupEvent<(Group, String?, String?) -> Unit>()

/** (group, old permissions, new permissions) */
object GroupPermissionsChangedEvent : GroupEvent<(Group, Set<String>, Set<String>) -> Unit>()

/** (group, persistent) */
object GroupPersistentChangedEvent : GroupEvent<(Group, Boolean) -> Unit>()

/** (group, inviter, target) */
object GroupInviteEvent : GroupEvent<(Group, VoicePlayer, VoicePlayer) -> Unit>()

/** (group, invite, accepted) */
object GroupInviteRemovedEvent : GroupEvent<(Group, Invite, Boolean) -> Unit>()
