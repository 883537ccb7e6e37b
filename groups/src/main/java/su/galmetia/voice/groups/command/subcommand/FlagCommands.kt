/*
 * Builds the "set" and "unset" subcommand trees for voice groups as extensions on GroupsCommands.
 * Each leaf must pass the tier permission for its parent literal and then a per-flag permission.
 * It then reads its argument and resolves the caller's group through requireGroup before calling
 * the matching group setter. Each setter returns a result type: success sends nothing, while an
 * unchanged value or a bad name length is answered with a translatable message to the command
 * source. Unset reuses the same setters, passing null.
 */
package su.galmetia.voice.groups.command.subcommand

import com.mojang.brigadier.arguments.BoolArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import su.galmetia.slib.api.command.brigadier.McBrigadierSource
import su.galmetia.voice.groups.api.result.SetNameResult
import su.galmetia.voice.groups.api.result.SetPasswordResult
import su.galmetia.voice.groups.api.result.SetPermissionsResult
import su.galmetia.voice.groups.api.result.SetPersistentResult
import su.galmetia.voice.groups.command.GroupsCommands
import su.galmetia.voice.groups.command.flagPermission
import su.galmetia.voice.groups.command.tierPermissions
import su.galmetia.voice.groups.libs.mcdsl.command.DslCommandBuilder
import su.galmetia.voice.groups.libs.mcdsl.command.literalCommandBuilder
import su.galmetia.voice.groups.util.extend.sendTranslatable

/**
 * Shared translation key sent by every set leaf when the new value equals the current one.
 */
private const val IDENTICAL_VALUE = "pv.addon.groups.command.set.error.identical_value"

fun GroupsCommands.setCommand(): DslCommandBuilder<McBrigadierSource> = literalCommandBuilder("set") {
    requires(tierPermissions("set"))

    literalCommand("name") {
        requires(flagPermission("name"))
        // greedyString takes the rest of the input, so names may contain spaces and nothing can
        // follow this argument.
        val name by argument("name", StringArgumentType.greedyString())

        executes {
            // Only the group half of the pair is used; when requireGroup yields null the handler
            // returns without changing anything.
            val (_, group) = requireGroup("set") ?: return@executes

            when (val result = group.setName(name)) {
                is SetNameResult.Success -> {}
                SetNameResult.IdenticalValue -> source.sendTranslatable(IDENTICAL_VALUE)
                is SetNameResult.NameLengthInvalid -> source.sendTranslatable(
                    "pv.addon.groups.error.name_length",
                    result.min, result.max
                )
            }
        }
    }

    literalCommand("password") {
        requires(flagPermission("password"))
        val password by argument("password", StringArgumentType.greedyString())

        executes {
            val (_, group) = requireGroup("set") ?: return@executes

            when (group.setPassword(password)) {
                SetPasswordResult.Success -> {}
                SetPasswordResult.IdenticalValue -> source.sendTranslatable(IDENTICAL_VALUE)
            }
        }
    }

    literalCommand("permissions") {
        requires(flagPermission("permissions"))
        val permissions by argument("permissions", StringArgumentType.greedyString())

        executes {
            val (_, group) = requireGroup("set") ?: return@executes
            // comma-separated list, each entry trimmed
            val newPermissions = permissions.split(",").map { it.trim() }.filterTo(HashSet()) { it.isNotEmpty() }

            // Blank entries are dropped and the set drops duplicates, so "a, b,,a" becomes
            // {"a", "b"}.
            when (group.setPermissions(newPermissions)) {
                is SetPermissionsResult.Success -> {}
                SetPermissionsResult.IdenticalValue -> source.sendTranslatable(IDENTICAL_VALUE)
            }
        }
    }

    literalCommand("persistent") {
        requires(flagPermission("persistent"))
        // BoolArgumentType accepts only true or false, so no further parsing is needed here.
        val persistent by argument("persistent", BoolArgumentType.bool())

        executes {
            val (_, group) = requireGroup("set") ?: return@executes

            when (group.setPersistent(persistent)) {
                SetPersistentResult.Success -> {}
                SetPersistentResult.IdenticalValue -> source.sendTranslatable(IDENTICAL_VALUE)
            }
        }
    }
}

fun GroupsCommands.unsetCommand(): DslCommandBuilder<McBrigadierSource> = literalCommandBuilder("unset") {
    requires(tierPermissions("unset"))

    literalCommand("password") {
        requires(flagPermission("password"))

        executes {
            val (_, group) = requireGroup("unset") ?: return@executes

            // Null clears the password, so IdenticalValue here means no password was set, and a
            // different key from the set branch is sent.
            when (group.setPassword(null)) {
                SetPasswordResult.Success -> {}
                SetPasswordResult.IdenticalValue -> source.sendTranslatable("pv.addon.groups.command.set.error.password_not_set")
            }
        }
    }

    literalCommand("permissions") {
        requires(flagPermission("permissions"))

        executes {
            val (_, group) = requireGroup("unset") ?: return@executes

            // Null clears the permission set; as with the password, IdenticalValue signals there
            // was nothing to clear.
            when (group.setPermissions(null)) {
                is SetPermissionsResult.Success -> {}
                SetPermissionsResult.IdenticalValue -> source.sendTranslatable("pv.addon.groups.command.set.error.permissions_not_set")
            }
        }
    }
}
