package su.galmetia.voice.groups.command

import java.util.function.Predicate
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.voice.groups.util.extend.hasAddonPermission
import su.galmetia.voice.groups.util.extend.hasFlagPermission

/**
 * Passes if the source holds any one of the given permissions. With no permissions given, it never
 * passes.
 */
fun anyPermission(vararg permissions: String): Predicate<McBrigadierSource> =
    Predicate { source -> permissions.any(source.source::hasAddonPermission) }

fun flagPermission(flag: String) =
    Predicate<McBrigadierSource> { source -> source.source.hasFlagPermission(flag) }

/**
 * E.g. tierPermissions("kick") accepts kick.owner, kick.all or kick.*.
 */
fun tierPermissions(permission: String, othersTier: String = "all") =
    anyPermission("$permission.owner", "$permission.$othersTier", "$permission.*")
