/*
 * Sends group events as chat, translating each message separately for every recipient's UUID so
 * that each player reads it in their own language. notifyGroup sends one line to every online
 * member, made of the translated group-name label, a space, and the message. notifyPlayer sends
 * only the message to a single player. Callers pass keys relative to PREFIX.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.UUID;

import net.minecraft.util.ChatComponentText;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupsListener;

/**
 * {@link GroupsListener} that translates group notifications per recipient and sends them as chat.
 */
public final class GroupsNotifier implements GroupsListener {

    /**
     * Root of the addon's translation keys; for example, "error.not_in_group" becomes
     * "pv.addon.groups.error.not_in_group".
     */
    static final String PREFIX = "pv.addon.groups.";

    private final GroupsPlatform platform;

    public GroupsNotifier(GroupsPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void notifyGroup(Group group, String key, Object... args) {
        // Only currently online members are iterated, so offline members receive nothing and
        // nothing is queued for them.
        for (UUID uuid : group.onlineMembers()) {
            platform.send(uuid, new ChatComponentText(
                    joinWithSpace(
                        platform.translate(uuid, PREFIX + "format.group_name", group.getName()),
                        platform.translate(uuid, groupsKey(key), args))));
        }
    }

    @Override
    public void notifyPlayer(UUID player, String key, Object... args) {
        platform.send(player, new ChatComponentText(
                platform.translate(player, groupsKey(key), args)));
    }

    private static String groupsKey(String key) {
        return PREFIX + key;
    }

    private static String joinWithSpace(String groupName, String message) {
        return groupName + " " + message;
    }
}
