package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.event.ClickEvent;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

/** The chat lines of the groups commands, translated for their reader. */
final class GroupComponents {
    private static final String PREFIX = "pv.addon.groups.";

    private GroupComponents() {
    }

    static IChatComponent divider(Translator translator) {
        return text(translator, "format.divider");
    }

    /** "{@code inviter} invites you to {@code group}". */
    static IChatComponent invitation(String inviter, Group group, Translator translator) {
        return text(translator, "notifications.invite", inviter, group.getName());
    }

    /**
     * A button that joins the group: it runs {@code /groups join <id>}, or, for a group with a
     * password, puts that command into the chat line for the password to be added.
     */
    static IChatComponent joinButtonWithPassword(Group group, Translator translator) {
        boolean password = group.getPassword() != null;
        String command = "/groups join " + group.getId() + (password ? " " : "");
        return text(translator, password ? "format.join_button_password" : "format.join_button")
                .func_150255_a(new ChatStyle().func_150241_a(new ClickEvent(
                        password ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND, command)));
    }

    /** One browse line: name, owner, online and stored members, then the join button. */
    static IChatComponent browseEntry(Group group, Translator translator) {
        GroupProfile owner = group.getOwner();
        return text(translator, "format.browse_entry", group.getName(), owner == null ? "-" : owner.getName(),
                group.onlineCount(), group.memberCount())
                .func_150257_a(new ChatComponentText(" "))
                .func_150257_a(joinButtonWithPassword(group, translator));
    }

    /** The {@code /groups info} lines of a group. */
    static List<IChatComponent> describe(Group group, GroupProfile viewer, GroupsManager manager,
                                         GroupsPlatform platform, Translator translator) {
        List<IChatComponent> lines = new ArrayList<>();
        GroupProfile owner = group.getOwner();
        lines.add(text(translator, "command.info.name", group.getName(), group.getId()));
        lines.add(text(translator, "command.info.owner", owner == null ? "-" : owner.getName()));
        List<String> members = new ArrayList<>();
        for (UUID id : group.getMembers()) {
            members.add(manager.nameOf(id) + (group.onlineMembers().contains(id) ? "" : "*"));
        }
        lines.add(text(translator, "command.info.members", group.onlineCount(), group.memberCount(),
                String.join(", ", members)));
        lines.add(text(translator, "command.info.flags", group.getPassword() != null, group.isPersistent(),
                String.join(", ", new TreeSet<>(group.getPermissions()))));
        if (!group.getBanned().isEmpty()) {
            List<String> banned = new ArrayList<>();
            for (GroupProfile profile : group.getBanned()) banned.add(profile.getName());
            lines.add(text(translator, "command.info.banned", String.join(", ", banned)));
        }
        return lines;
    }

    private static IChatComponent text(Translator translator, String key, Object... args) {
        return new ChatComponentText(translator.translate(PREFIX + key, args));
    }
}
