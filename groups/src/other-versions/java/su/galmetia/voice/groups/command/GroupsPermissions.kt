/*
 * Keeps one table of permission suffixes and their defaults, and builds both registration and two
 * derived name lists from it. Suffixes under flag. become setting flags with that prefix removed,
 * and every other suffix becomes a command permission.
 */
package su.galmetia.voice.groups.command

import su.galmetia.slib.api.permission.PermissionDefault
import su.galmetia.slib.api.permission.PermissionManager

object GroupsPermissions {

    /**
     * TRUE entries are granted to every player by default and OP entries only to operators.
     * Families with owner, all or member tiers plus a .* node match the names that tierPermissions
     * checks.
     */
    private val permissions = listOf(
        "browse" to PermissionDefault.TRUE,
        "browse.all" to PermissionDefault.OP,
        "browse.*" to PermissionDefault.OP,

        "create" to PermissionDefault.TRUE,

        "join" to PermissionDefault.TRUE,
        "join.all" to PermissionDefault.OP,
        "join.*" to PermissionDefault.OP,

        "leave" to PermissionDefault.TRUE,

        "invite.owner" to PermissionDefault.TRUE,
        "invite.member" to PermissionDefault.TRUE,
        "invite.*" to PermissionDefault.OP,

        "info.owner" to PermissionDefault.TRUE,
        "info.member" to PermissionDefault.TRUE,
        "info.*" to PermissionDefault.OP,

        "set.owner" to PermissionDefault.TRUE,
        "set.all" to PermissionDefault.OP,
        "set.*" to PermissionDefault.OP,

        "unset.owner" to PermissionDefault.TRUE,
        "unset.all" to PermissionDefault.OP,
        "unset.*" to PermissionDefault.OP,

        "delete.owner" to PermissionDefault.TRUE,
        "delete.all" to PermissionDefault.OP,
        "delete.*" to PermissionDefault.OP,

        "transfer.owner" to PermissionDefault.TRUE,
        "transfer.all" to PermissionDefault.OP,
        "transfer.*" to PermissionDefault.OP,

        "kick.owner" to PermissionDefault.TRUE,
        "kick.all" to PermissionDefault.OP,
        "kick.*" to PermissionDefault.OP,

        "ban.owner" to PermissionDefault.TRUE,
        "ban.all" to PermissionDefault.OP,
        "ban.*" to PermissionDefault.OP,

        "flag.name" to PermissionDefault.TRUE,
        "flag.password" to PermissionDefault.TRUE,
        "flag.permissions" to PermissionDefault.OP,
        "flag.persistent" to PermissionDefault.OP,
    )

    /**
     * Keeps table order, for example browse, browse.all, browse.*, create, and so on.
     */
    val commandPermissions = permissions.map { it.first }.filterNot { it.startsWith("flag.") }
    /**
     * Yields name, password, permissions and persistent.
     */
    val flags = permissions.map { it.first }.filter { it.startsWith("flag.") }.map { it.removePrefix("flag.") }

    fun register(permissionManager: PermissionManager) {
        // Registers each suffix with its default under pv.addon.groups., the same prefix that
        // addonPermission checks.
        permissions.forEach { (name, default) ->
            permissionManager.register("pv.addon.groups.$name", default)
        }
    }
}
