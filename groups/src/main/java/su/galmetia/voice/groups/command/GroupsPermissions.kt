/*
 * Declares every permission node of the groups addon together with its default, either TRUE or OP.
 * register hands each node to the permission manager under the "pv.addon.groups." prefix.
 * Requirements.addonPermission checks names built with that same prefix, so the two stay in step.
 * flags is derived from this one list, so adding a "flag." entry both registers it and exposes its
 * suffix.
 */
package su.galmetia.voice.groups.command

import su.galmetia.slib.api.permission.PermissionDefault
import su.galmetia.slib.api.permission.PermissionManager

object GroupsPermissions {
    private val permissions = listOf(
        "command" to PermissionDefault.TRUE,
        "browse" to PermissionDefault.TRUE,
        "browse.all" to PermissionDefault.OP,
        "browse.*" to PermissionDefault.OP,
        "create" to PermissionDefault.TRUE,
        "join" to PermissionDefault.TRUE,
        "join.all" to PermissionDefault.OP,
        "join.*" to PermissionDefault.OP,
        "leave" to PermissionDefault.TRUE,
        "invite" to PermissionDefault.TRUE,
        "invite.owner" to PermissionDefault.TRUE,
        "invite.member" to PermissionDefault.TRUE,
        "invite.*" to PermissionDefault.OP,
        "info" to PermissionDefault.TRUE,
        "info.owner" to PermissionDefault.TRUE,
        "info.member" to PermissionDefault.TRUE,
        "info.*" to PermissionDefault.OP,
        "set" to PermissionDefault.TRUE,
        "set.owner" to PermissionDefault.TRUE,
        "set.all" to PermissionDefault.OP,
        "set.*" to PermissionDefault.OP,
        "unset" to PermissionDefault.TRUE,
        "unset.owner" to PermissionDefault.TRUE,
        "unset.all" to PermissionDefault.OP,
        "unset.*" to PermissionDefault.OP,
        "delete" to PermissionDefault.TRUE,
        "delete.owner" to PermissionDefault.TRUE,
        "delete.all" to PermissionDefault.OP,
        "delete.*" to PermissionDefault.OP,
        "transfer" to PermissionDefault.TRUE,
        "transfer.owner" to PermissionDefault.TRUE,
        "transfer.all" to PermissionDefault.OP,
        "transfer.*" to PermissionDefault.OP,
        "kick" to PermissionDefault.TRUE,
        "kick.owner" to PermissionDefault.TRUE,
        "kick.all" to PermissionDefault.OP,
        "kick.*" to PermissionDefault.OP,
        "ban" to PermissionDefault.TRUE,
        "ban.owner" to PermissionDefault.TRUE,
        "ban.all" to PermissionDefault.OP,
        "ban.*" to PermissionDefault.OP,
        "flag.name" to PermissionDefault.TRUE,
        "flag.password" to PermissionDefault.TRUE,
        "flag.permissions" to PermissionDefault.OP,
        "flag.persistent" to PermissionDefault.OP,
    )

    /**
     * Entries prefixed "flag." are settings flags rather than commands, so they are kept out of
     * this list.
     */
    val commandPermissions = permissions.map { it.first }.filterNot { it.startsWith("flag.") }

    /**
     * Keeps list order and strips the prefix, giving name, password, permissions, persistent.
     */
    val flags: List<String> =
        permissions
            .map { it.first }
            .filter { it.startsWith("flag.") }
            .map { it.removePrefix("flag.") }

    /**
     * Registers the nodes in list order; e.g. "ban.all" becomes "pv.addon.groups.ban.all" with
     * default OP.
     */
    fun register(permissionManager: PermissionManager) {
        permissions.forEach { (name, default) ->
            permissionManager.register("pv.addon.groups.$name", default)
        }
    }
}
