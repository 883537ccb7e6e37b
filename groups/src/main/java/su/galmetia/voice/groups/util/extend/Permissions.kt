package su.galmetia.voice.groups.util.extend

import su.galmetia.slib.api.command.McCommandSource

/** Whether the source holds the addon node `pv.addon.groups.<permission>`. */
infix fun McCommandSource.hasAddonPermission(permission: String): Boolean =
    hasPermission("pv.addon.groups.$permission")

/** Whether the source may change the group setting [flag] (`flag.<flag>`). */
infix fun McCommandSource.hasFlagPermission(flag: String): Boolean =
    hasAddonPermission("flag.$flag")

/**
 * Tiered permission: `<permission>.*` anywhere, `<permission>.<othersTier>` in any group, and
 * `<permission>.owner` in a group the source owns.
 */
fun McCommandSource.hasTierPermission(permission: String, isOwner: Boolean, othersTier: String = "all"): Boolean =
    hasAddonPermission("$permission.*") ||
        hasAddonPermission("$permission.$othersTier") ||
        (isOwner && hasAddonPermission("$permission.owner"))
