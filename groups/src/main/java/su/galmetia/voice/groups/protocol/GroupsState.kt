@file:UseSerializers(UuidSerializer::class)

package su.galmetia.voice.groups.protocol

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import su.galmetia.slib.api.entity.player.McGameProfile

/**
 * What one player sees of the groups: their [current] group, their pending [invites] and what
 * they may do.
 */
@Serializable
@SerialName("groups_state")
data class GroupsState(
  val current: GroupDetails?,
  val invites: List<GroupInvite>,
  val capabilities: GroupsCapabilities,
)

/** Pushed by the server whenever the receiver's [state] changed. */
@Serializable
@SerialName("groups_state_changed")
data class GroupsStateChanged(val state: GroupsState)

@Serializable
data class GroupsCapabilities(
  val canCreate: Boolean,
  val canBrowse: Boolean,
  val canLeave: Boolean,
  val minNameLength: Int,
  val maxNameLength: Int,
  val canRemoteInviteSearch: Boolean,
)

/**
 * The viewer's own group. [password], [permissions], [banned] and [sentInvites] are null unless
 * the viewer holds the matching action.
 */
@Serializable
data class GroupDetails(
  val summary: GroupSummary,
  val members: List<GroupPlayer>,
  val actions: Set<GroupAction>,
  val password: String?,
  val permissions: Set<String>?,
  val banned: List<GroupPlayer>?,
  val sentInvites: List<GroupPlayer>?,
)

@Serializable
data class GroupSummary(
  val id: UUID,
  val name: String,
  val owner: GroupPlayer?,
  val hasPassword: Boolean,
  val persistent: Boolean,
  val hasPermissions: Boolean,
  val onlineCount: Int,
  val totalCount: Int,
  val joinState: JoinState,
)

/** An invite to [group] sent by [from]. */
@Serializable
data class GroupInvite(
  val id: UUID,
  val group: GroupSummary,
  val from: GroupPlayer,
)

/** A player as the viewer sees them: [online] only while online and visible to the viewer. */
@Serializable
data class GroupPlayer(
  val profile: McGameProfile,
  val online: Boolean,
) {
  val id: UUID get() = profile.id
  val name: String get() = profile.name
}
