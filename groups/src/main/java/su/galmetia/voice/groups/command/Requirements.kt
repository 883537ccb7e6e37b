/*
 * Builds Brigadier requirement predicates that check a command source's addon, flag or full-node
 * permissions.
 */
package su.galmetia.voice.groups.command

import java.util.function.Predicate
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.command.brigadier.McRequirements
import su.galmetia.voice.groups.util.extend.hasAddonPermission
import su.galmetia.voice.groups.util.extend.hasFlagPermission

/**
 * Passes when the source holds at least one of the nodes; called with no arguments, it always
 * fails.
 */
fun anyPermission(vararg permissions: String): Predicate<McBrigadierSource> =
    Predicate { source -> permissions.any(source.source::hasAddonPermission) }

fun flagPermission(flag: String) =
    Predicate<McBrigadierSource> { source -> source.source.hasFlagPermission(flag) }

/**
 * For example, tierPermissions("invite", "member") checks invite.owner, invite.member and
 * invite.*.
 */
fun tierPermissions(permission: String, othersTier: String = "all") =
    anyPermission("$permission.owner", "$permission.$othersTier", "$permission.*")

/**
 * Checks the given node under the same prefix GroupsPermissions registers.
 */
fun addonPermission(permission: String): Predicate<McBrigadierSource> =
    McRequirements.permission("pv.addon.groups.$permission")
