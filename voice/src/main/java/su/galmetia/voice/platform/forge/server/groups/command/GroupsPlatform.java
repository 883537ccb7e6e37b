package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.List;
import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupsClientSupport;
import su.galmetia.voice.platform.forge.server.groups.GroupsSettings;

/**
 * The seams a Forge port supplies: server-wide player lookup, translation, messaging, permission
 * checks, settings, and client addon support.
 */
public interface GroupsPlatform {

    /** The online player carrying {@code name}, or {@code null} if none. */
    GroupProfile onlinePlayer(String name);

    /** The online player carrying {@code id}, or {@code null} if they are offline right now. */
    default GroupProfile onlinePlayer(UUID id) {
        return onlinePlayers().stream().filter(p -> p.getId().equals(id)).findFirst().orElse(null);
    }

    /** All players online server-wide. */
    List<GroupProfile> onlinePlayers();

    GroupsSettings settings();

    /** Translates {@code key} for {@code playerId}. */
    String translate(UUID playerId, String key, Object... args);

    void send(UUID playerId, IChatComponent message);

    boolean hasPermission(UUID playerId, String permission);

    GroupsCommandSource source(ICommandSender sender);

    GroupsClientSupport clientSupport(UUID playerId);
}
