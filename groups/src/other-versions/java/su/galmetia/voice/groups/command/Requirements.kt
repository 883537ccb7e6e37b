/*
 * Builds a Brigadier requirement that checks the given node under the same prefix
 * GroupsPermissions registers.
 */
package su.galmetia.voice.groups.command

import java.util.function.Predicate
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.slib.api.command.brigadier.McRequirements

fun addonPermission(permission: String): Predicate<McBrigadierSource> =
    McRequirements.permission("pv.addon.groups.$permission")
