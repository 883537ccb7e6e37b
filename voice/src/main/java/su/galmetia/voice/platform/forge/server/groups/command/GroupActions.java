/*
 * Turns group commands from an actor into checked changes on the groups manager, and returns an
 * Outcome that carries a translation key and arguments instead of sending replies itself; only
 * invite writes to a player directly. Each public action checks GroupRules permissions, resolves
 * the actor's profile and current group (requireMember), and validates any Target. It then calls
 * GroupsManager and notifies the affected group through GroupsListener. Set, unset and update work
 * in two steps: prepareSet and prepareUnset only validate and return a Change that holds either an
 * error or a Runnable, and the Runnables run once validation is done. No state is kept beyond the
 * three collaborators passed at construction.
 */
package su.galmetia.voice.platform.forge.server.groups.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.util.ChatComponentText;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupAccess;
import su.galmetia.voice.platform.forge.server.groups.GroupActor;
import su.galmetia.voice.platform.forge.server.groups.GroupPermissions;
import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupRules;
import su.galmetia.voice.platform.forge.server.groups.GroupsClientSupport;
import su.galmetia.voice.platform.forge.server.groups.GroupsListener;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;
import su.galmetia.voice.platform.forge.server.groups.GroupsSettings;

public final class GroupActions {
    /**
     * Order matters: when set gets an unknown flag, the error lists these flags in this order,
     * keeping only those the actor holds a flag permission for.
     */
    static final List<String> SET_FLAGS = Arrays.asList("name", "password", "permissions", "persistent");
    /**
     * Only these two flags can be cleared; prepareUnset treats every flag other than "password" as
     * permissions, so this list is what keeps other names out of it.
     */
    static final List<String> UNSET_FLAGS = Arrays.asList("password", "permissions");
    private GroupsManager manager;
    private GroupsPlatform platform;
    private GroupsListener notifier;

    public GroupActions(GroupsManager manager, GroupsPlatform platform, GroupsListener notifier) {
        this.manager = manager;
        this.platform = platform;
        this.notifier = notifier;
    }

    /**
     * Result of one action. The key and args are for the caller to translate, and key may be null
     * on success (kick, ban, unban, transfer, delete, set, unset). playerOnly marks the error for
     * actions that need a player and has no key. identical marks an error that means the requested
     * value already matches, which update tolerates. group is filled only through with().
     */
    public static final class Outcome {
        public final boolean ok;
        public final String key;
        public final Object[] args;
        public final boolean playerOnly;
        public final boolean identical;
        public final Group group;

        private Outcome(boolean ok, String key, Object[] args, boolean playerOnly, boolean identical, Group group) {
            this.ok = ok;
            this.key = key;
            this.args = args;
            this.playerOnly = playerOnly;
            this.identical = identical;
            this.group = group;
        }

        /**
         * Calling ok(null) binds null to key and leaves args an empty array.
         */
        static Outcome ok(String key, Object... args) {
            return new Outcome(true, key, args, false, false, null);
        }

        static Outcome error(String key, Object... args) {
            return new Outcome(false, key, args, false, false, null);
        }

        /**
         * Not ok, but flagged identical so update can tell "nothing to change" apart from a real
         * failure.
         */
        static Outcome identicalValue(String key) {
            return new Outcome(false, key, new Object[0], false, true, null);
        }

        static Outcome playerOnlyError() {
            return new Outcome(false, null, new Object[0], true, false, null);
        }

        /**
         * Fields are final, so attaching a group makes a copy; create uses this to hand the new
         * group back.
         */
        Outcome with(Group group) {
            return new Outcome(this.ok, this.key, this.args, this.playerOnly, this.identical, group);
        }

        @Override
        public String toString() {
            return "Outcome{" + (this.ok ? "ok " : "error ") + this.key + "}";
        }
    }

    /**
     * Names a player either by name or by UUID; exactly one of the two fields is set. The
     * factories return null for null input, and each action treats a null Target as a missing
     * argument and reports its usage error.
     */
    public static final class Target {
        private final String name;
        private final UUID id;

        private Target(String name, UUID id) {
            this.name = name;
            this.id = id;
        }

        public static Target byName(String name) {
            return name == null ? null : new Target(name, null);
        }

        public static Target byId(UUID id) {
            return id == null ? null : new Target(null, id);
        }

        /**
         * With an id the match is exact; with a name it ignores case, so "alex" matches "Alex".
         * self must not be null.
         */
        boolean isSelf(GroupProfile self) {
            return this.id != null ? this.id.equals(self.getId()) : this.name.equalsIgnoreCase(self.getName());
        }

        /**
         * Looks only among online players, so offline targets resolve to null and the actions
         * report player_not_found.
         */
        GroupProfile online(GroupsPlatform platform) {
            return this.id != null ? platform.onlinePlayer(this.id) : platform.onlinePlayer(this.name);
        }

        /**
         * Searches the group's ban list rather than online players, which is why unban can reach a
         * player who is offline. The do-while returns the first profile that matches by id (or by
         * name, ignoring case), or null once the iterator is exhausted, including on an empty
         * list.
         */
        GroupProfile banned(Group group) {
            Iterator<GroupProfile> iterator = group.getBanned().iterator();

            GroupProfile banned;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                banned = iterator.next();
            } while(this.id != null ? !banned.getId().equals(this.id) : !banned.getName().equalsIgnoreCase(this.name));

            return banned;
        }
    }

    /**
     * The message argument is whatever GroupPermissions.addon builds from the sub-node, for
     * example from "kick.owner".
     */
    private static Outcome noPermission(String sub) {
        return Outcome.error("error.no_permission", GroupPermissions.addon(sub));
    }

    /**
     * Bundles the actor's profile, their group, whether they own it, and an error. owner is false
     * whenever profile or group is null, so it is only meaningful when error is null.
     */
    private static final class Member {
        final GroupProfile profile;
        final Group group;
        final boolean owner;
        final Outcome error;

        Member(GroupProfile profile, Group group, Outcome error) {
            this.profile = profile;
            this.group = group;
            this.owner = group != null && profile != null && group.isOwner(profile.getId());
            this.error = error;
        }
    }

    /**
     * Gives one of three results: no profile gives a player-only error; a profile with no group
     * gives not_in_group; otherwise profile and group with a null error. Callers must check error
     * before touching group.
     */
    private Member requireMember(GroupActor actor) {
        GroupProfile profile = actor.profile();
        if (profile == null) {
            return new Member(null, null, Outcome.playerOnlyError());
        } else {
            Group group = this.manager.groupOf(profile.getId());
            return group == null ? new Member(profile, null, Outcome.error("error.not_in_group")) : new Member(profile, group, null);
        }
    }

    // Rejects control characters, DEL and the section sign used for formatting codes.
    private static boolean printable(String text) {
        for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // The comparison is strict, so a space (32) passes while tab and newline are rejected.
            if (c < ' ' || c == 127 || c == 167) {
                return false;
            }
        }

        return true;
    }

    // Keeps only the first word of the trimmed input; blank input means no password.
    static String normalizePassword(String raw) {
        if (raw == null) {
            return null;
        } else {
            String trimmed = raw.trim();
            int space = trimmed.indexOf(' ');
            // Only a space splits the input: "  ab cd " trims to "ab cd" and yields "ab", while an
            // input of spaces alone trims to "" and gives null.
            String word = space < 0 ? trimmed : trimmed.substring(0, space);
            return word.isEmpty() ? null : word;
        }
    }

    /**
     * Returns null when the name is acceptable. Length is counted in UTF-16 chars and both bounds
     * are inclusive. With min 3 and max 16, "ab" gives name_length with args 3 and 16. Length is
     * checked first, so a name that is too long and also holds a section sign reports the length
     * error.
     */
    private Outcome checkName(String name) {
        GroupsSettings settings = this.platform.settings();
        int min = settings.getMinimumNameLength();
        int max = settings.getMaximumNameLength();
        if (name.length() >= min && name.length() <= max) {
            return !printable(name) ? Outcome.error("command.set.error.invalid_value", name) : null;
        } else {
            return Outcome.error("error.name_length", min, max);
        }
    }

    /**
     * Checks run in a fixed order, each returning at the first failure: create permission, then
     * the name flag (only if a name was given), name validity, password flag, permissions flag,
     * then the persistent flag and its value. Nothing changes until all of them pass.
     */
    public Outcome create(GroupActor actor, String name, String password, Set<String> permissions, String persistent) {
        if (!GroupRules.has(actor, "create")) {
            return noPermission("create");
        } else {
            GroupProfile creator = actor.profile();
            GroupsSettings settings = this.platform.settings();
            if (name != null && !GroupRules.hasFlag(actor, "name")) {
                return noPermission("flag.name");
            } else {
                // With no name given, %player% in the configured format is replaced by the
                // creator's name, or by "Server" when the actor has no profile. The result still
                // goes through checkName.
                String groupName = name != null ? name : settings.getDefaultGroupNameFormat().replace("%player%", creator == null ? "Server" : creator.getName());
                Outcome nameError = this.checkName(groupName);
                if (nameError != null) {
                    return nameError;
                } else if (password != null && !GroupRules.hasFlag(actor, "password")) {
                    return noPermission("flag.password");
                } else if (permissions != null && !GroupRules.hasFlag(actor, "permissions")) {
                    return noPermission("flag.permissions");
                } else {
                    Boolean persistentValue = null;
                    if (persistent != null) {
                        if (!GroupRules.hasFlag(actor, "persistent")) {
                            return noPermission("flag.persistent");
                        }

                        // An unparsable value such as "maybe" ends with invalid_value, and the
                        // text is echoed back.
                        persistentValue = CreateFlags.parseBoolean(persistent);
                        if (persistentValue == null) {
                            return Outcome.error("command.set.error.invalid_value", persistent);
                        }
                    }

                    // Leaving the flag out means the group is not persistent.
                    boolean isPersistent = persistentValue != null && persistentValue;
                    // A null set becomes an empty, insertion-ordered set, so the manager always
                    // receives a non-null set.
                    Set<String> nodes = permissions == null ? new LinkedHashSet<>() : permissions;
                    // A player is taken out of their current group, and that group is notified,
                    // before the new one is made. An actor with no profile has no group to leave.
                    if (creator != null) {
                        Group old = this.manager.groupOf(creator.getId());
                        if (old != null) {
                            this.manager.leave(creator.getId());
                            this.notifier.notifyGroup(old, "notifications.player_left", creator.getName());
                        }
                    }

                    // The flag check above only tests password for null, so an input of spaces
                    // alone still needs the password flag yet creates a group with no password.
                    Group group = this.manager.create(groupName, normalizePassword(password), isPersistent, nodes, creator);
                    return Outcome.ok("command.create.success", group.getName()).with(group);
                }
            }
        }
    }

    /**
     * Repeats the permission and player checks before parsing, so a malformed id is only reported
     * to actors who could join at all.
     */
    public Outcome join(GroupActor actor, String groupId, String password) {
        if (!GroupRules.has(actor, "join")) {
            return noPermission("join");
        } else if (actor.profile() == null) {
            return Outcome.playerOnlyError();
        } else if (groupId == null) {
            return Outcome.error("command.join.error.usage");
        } else {
            UUID id;
            try {
                // UUID.fromString throws IllegalArgumentException on malformed text, and that is
                // turned into uuid_parse with the raw input.
                id = UUID.fromString(groupId);
            } catch (IllegalArgumentException e) {
                return Outcome.error("error.uuid_parse", groupId);
            }

            return this.join(actor, id, password);
        }
    }

    public Outcome join(GroupActor actor, UUID groupId, String password) {
        if (!GroupRules.has(actor, "join")) {
            return noPermission("join");
        } else {
            GroupProfile player = actor.profile();
            if (player == null) {
                return Outcome.playerOnlyError();
            } else if (groupId == null) {
                return Outcome.error("command.join.error.usage");
            } else {
                Group group = this.manager.group(groupId);
                if (group == null) {
                    return Outcome.error("error.group_not_found");
                } else {
                    Group old = this.manager.groupOf(player.getId());
                    // Reference comparison; it relies on the manager handing back the same Group
                    // object for the same group.
                    if (old == group) {
                        return Outcome.error("command.join.error.already_joined");
                    } else {
                        // Any result not listed below, success included, falls to the default
                        // branch and joins. Permission checks for the group go through the actor's
                        // own hasPermission.
                        switch (GroupAccess.checkJoin(group, player.getId(), normalizePassword(password), actor::hasPermission)) {
                            case NO_PERMISSION:
                                return Outcome.error("command.join.error.no_permission");
                            case WRONG_PASSWORD:
                                return Outcome.error("command.join.error.wrong_password");
                            case BANNED:
                                return Outcome.error("command.join.error.banned");
                            case PASSWORD_MISSING:
                                return Outcome.error("command.join.error.password_arg_missing");
                            default:
                                // The old group is left and notified first. The join notice goes
                                // to the new group before manager.join, so it is sent while the
                                // player is not yet a member there.
                                if (old != null) {
                                    this.manager.leave(player.getId());
                                    this.notifier.notifyGroup(old, "notifications.player_left", player.getName());
                                }

                                this.notifier.notifyGroup(group, "notifications.player_join", player.getName());
                                this.manager.join(player, group);
                                return Outcome.ok("command.join.success", group.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the member actions below, the permission check runs before requireMember, so a
     * non-player without permission sees no_permission rather than the player-only error.
     */
    public Outcome leave(GroupActor actor) {
        if (!GroupRules.has(actor, "leave")) {
            return noPermission("leave");
        } else {
            GroupActions.Member member = this.requireMember(actor);
            if (member.error != null) {
                return member.error;
            } else {
                // The player is removed before the old group is notified.
                this.manager.leave(member.profile.getId());
                this.notifier.notifyGroup(member.group, "notifications.player_left", member.profile.getName());
                return Outcome.ok("command.leave.success", member.group.getName());
            }
        }
    }

    /**
     * Returns null when the client is supported. CONNECTING gets its own key, and every other
     * value gets "client_outdated". Keys are built by joining strings, for example
     * "command.invite.error." plus "client_connecting".
     */
    static Outcome clientError(GroupsClientSupport support, String keyPrefix, Object... args) {
        switch (support) {
            case SUPPORTED:
                return null;
            case CONNECTING:
                return Outcome.error(keyPrefix + "client_connecting", args);
            default:
                return Outcome.error(keyPrefix + "client_outdated", args);
        }
    }

    /**
     * Membership is checked before permission here, and the permission node depends on ownership:
     * owners need invite.owner, others invite.member.
     */
    public Outcome invite(GroupActor actor, GroupActions.Target target) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.maySee(actor, "invite", member.owner)) {
            return noPermission(member.owner ? "invite.owner" : "invite.member");
        } else if (target == null) {
            return Outcome.error("command.invite.error.usage");
        } else if (target.isSelf(member.profile)) {
            return Outcome.error("command.invite.error.invite_self");
        } else {
            GroupProfile invited = target.online(this.platform);
            if (invited == null) {
                return Outcome.error("error.player_not_found");
            } else {
                Group group = member.group;
                // Reference comparison with the inviter's group; a player in another group can
                // still be invited.
                if (this.manager.groupOf(invited.getId()) == group) {
                    return Outcome.error("command.invite.error.already_joined");
                } else if (group.isBanned(invited.getId())) {
                    return Outcome.error("command.invite.error.banned");
                } else {
                    UUID receiver = invited.getId();
                    GroupsClientSupport support = this.platform.clientSupport(receiver);
                    Outcome unsupported = clientError(support, "command.invite.error.", invited.getName());
                    if (unsupported != null) {
                        // An outdated client also gets a plain chat line in its own language
                        // naming the inviter; a connecting client gets nothing, and the inviter
                        // gets the error either way.
                        if (support == GroupsClientSupport.OUTDATED) {
                            this.platform.send(receiver, new ChatComponentText(
                                this.platform.translate(receiver, "pv.addon.groups.notifications.invite_client_outdated", member.profile.getName())));
                        }

                        return unsupported;
                    } else {
                        // Binds translation to the receiver so every component is rendered in the
                        // invited player's language, not the inviter's.
                        Translator translator = new Translator() {
                            @Override
                            public String translate(String key, Object... args) {
                                return GroupActions.this.platform.translate(receiver, key, args);
                            }
                        };
                        // Four messages go out in this order: divider, invitation text, join
                        // button, divider.
                        this.platform.send(receiver, GroupComponents.divider(translator));
                        this.platform.send(receiver, GroupComponents.invitation(member.profile.getName(), group, translator));
                        this.platform.send(receiver, GroupComponents.joinButtonWithPassword(group, translator));
                        this.platform.send(receiver, GroupComponents.divider(translator));
                        return Outcome.ok("command.invite.success", invited.getName());
                    }
                }
            }
        }
    }

    /**
     * The target must be online and listed among the group's members; kicking goes through the
     * manager, and the returned key is null.
     */
    public Outcome kick(GroupActor actor, GroupActions.Target target) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "kick", member.owner)) {
            return noPermission(member.owner ? "kick.owner" : "kick.all");
        } else if (target == null) {
            return Outcome.error("command.kick.error.usage");
        } else {
            GroupProfile victim = target.online(this.platform);
            if (victim == null) {
                return Outcome.error("error.player_not_found");
            } else if (!member.group.getMembers().contains(victim.getId())) {
                return Outcome.error("command.kick.error.not_in_group");
            } else {
                this.manager.kick(member.group, victim);
                return Outcome.ok(null);
            }
        }
    }

    /**
     * Requires only that the target be online and not already banned in this group; membership is
     * not checked.
     */
    public Outcome ban(GroupActor actor, GroupActions.Target target) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "ban", member.owner)) {
            return noPermission(member.owner ? "ban.owner" : "ban.all");
        } else if (target == null) {
            return Outcome.error("command.ban.error.usage");
        } else {
            GroupProfile victim = target.online(this.platform);
            if (victim == null) {
                return Outcome.error("error.player_not_found");
            } else if (member.group.isBanned(victim.getId())) {
                return Outcome.error("command.ban.error.already_banned");
            } else {
                this.manager.ban(member.group, victim);
                return Outcome.ok(null);
            }
        }
    }

    /**
     * Uses the same "ban" rule as ban. Lookup goes through the group's ban list, so the target
     * does not have to be online.
     */
    public Outcome unban(GroupActor actor, GroupActions.Target target) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "ban", member.owner)) {
            return noPermission(member.owner ? "ban.owner" : "ban.all");
        } else if (target == null) {
            return Outcome.error("command.unban.error.usage");
        } else {
            GroupProfile banned = target.banned(member.group);
            if (banned == null) {
                return Outcome.error("command.unban.error.not_banned");
            } else {
                this.manager.unban(member.group, banned);
                return Outcome.ok(null);
            }
        }
    }

    /**
     * The target must be online, must not already own the group and must be a member, checked in
     * that order.
     */
    public Outcome transfer(GroupActor actor, GroupActions.Target target) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "transfer", member.owner)) {
            return noPermission(member.owner ? "transfer.owner" : "transfer.all");
        } else if (target == null) {
            return Outcome.error("command.transfer.error.usage");
        } else {
            GroupProfile newOwner = target.online(this.platform);
            if (newOwner == null) {
                return Outcome.error("error.player_not_found");
            } else if (member.group.isOwner(newOwner.getId())) {
                return Outcome.error("command.transfer.error.already_owner");
            } else if (!member.group.getMembers().contains(newOwner.getId())) {
                return Outcome.error("command.transfer.error.not_in_group");
            } else {
                this.manager.transfer(member.group, newOwner);
                return Outcome.ok(null);
            }
        }
    }

    /**
     * The group is notified before deletion, while its members can still be reached through it.
     */
    public Outcome delete(GroupActor actor) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "delete", member.owner)) {
            return noPermission(member.owner ? "delete.owner" : "delete.all");
        } else {
            this.notifier.notifyGroup(member.group, "notifications.group_deleted");
            this.manager.delete(member.group);
            return Outcome.ok(null);
        }
    }

    /**
     * The words of value are passed twice: joined with spaces for name, permissions and
     * persistent, and as the first word alone for password. For ["My","Group"], name becomes "My
     * Group" and a password would be "My".
     */
    public Outcome set(GroupActor actor, String flag, List<String> value) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "set", member.owner)) {
            return noPermission(member.owner ? "set.owner" : "set.all");
        } else if (flag == null) {
            return Outcome.error("command.set.error.usage");
        } else if (!SET_FLAGS.contains(flag)) {
            // Builds the hint from the flags the actor may use; an actor holding only the name and
            // password flags who types "foo" sees "name, password".
            List<String> available = new ArrayList<>();
            Iterator<String> iterator = SET_FLAGS.iterator();

            while(iterator.hasNext()) {
                String known = iterator.next();
                if (GroupRules.hasFlag(actor, known)) {
                    available.add(known);
                }
            }

            return Outcome.error("command.set.error.unknown_flag", flag, String.join(", ", available));
        } else if (!GroupRules.hasFlag(actor, flag)) {
            return noPermission("flag." + flag);
        } else if (value.isEmpty()) {
            return Outcome.error("command.set.error.usage");
        } else {
            // The Change is applied only when preparation returned no error, so a failed check
            // leaves the group untouched.
            GroupActions.Change change = this.prepareSet(member.group, flag, String.join(" ", value), value.get(0));
            if (change.error != null) {
                return change.error;
            } else {
                change.apply.run();
                return Outcome.ok(null);
            }
        }
    }

    /**
     * Follows set, except there is no value and only the flags in UNSET_FLAGS are accepted.
     */
    public Outcome unset(GroupActor actor, String flag) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else if (!GroupRules.mayManage(actor, "unset", member.owner)) {
            return noPermission(member.owner ? "unset.owner" : "unset.all");
        } else if (flag == null) {
            return Outcome.error("command.unset.error.usage");
        } else if (!UNSET_FLAGS.contains(flag)) {
            List<String> available = new ArrayList<>();
            Iterator<String> iterator = UNSET_FLAGS.iterator();

            while(iterator.hasNext()) {
                String known = iterator.next();
                if (GroupRules.hasFlag(actor, known)) {
                    available.add(known);
                }
            }

            // The list of flags shown follows UNSET_FLAGS order and is filtered by the actor's
            // flag permissions.
            return Outcome.error("command.unset.error.unknown_flag", flag, String.join(", ", available));
        } else if (!GroupRules.hasFlag(actor, flag)) {
            return noPermission("flag." + flag);
        } else {
            GroupActions.Change change = this.prepareUnset(member.group, flag);
            if (change.error != null) {
                return change.error;
            } else {
                change.apply.run();
                return Outcome.ok(null);
            }
        }
    }

    /**
     * Applies several fields in one call and checks all of them before applying any. An identical
     * value for one field is skipped rather than failing the whole update.
     */
    public Outcome update(GroupActor actor, String name, String password, boolean clearPassword, Boolean persistent, List<String> permissions) {
        GroupActions.Member member = this.requireMember(actor);
        if (member.error != null) {
            return member.error;
        } else {
            Group group = member.group;
            String newPassword = normalizePassword(password);
            // Setting and clearing a password in the same call is rejected.
            if (newPassword != null && clearPassword) {
                return Outcome.error("command.set.error.invalid_value", "password");
            } else {
                Set<String> nodes = null;
                // Entries are trimmed and blanks dropped. If every entry was blank the call fails,
                // but an empty list on purpose means "clear permissions".
                if (permissions != null) {
                    nodes = new LinkedHashSet<>();
                    Iterator<String> nodeIterator = permissions.iterator();

                    while(nodeIterator.hasNext()) {
                        String node = nodeIterator.next();
                        if (node != null && !node.trim().isEmpty()) {
                            nodes.add(node.trim());
                        }
                    }

                    if (nodes.isEmpty() && !permissions.isEmpty()) {
                        return Outcome.error("command.set.error.invalid_value", "permissions");
                    }
                }

                // A call that asks for nothing gets the usage error.
                if (name == null && newPassword == null && !clearPassword && persistent == null && nodes == null) {
                    return Outcome.error("command.set.error.usage");
                } else {
                    List<Change> changes = new ArrayList<>();
                    Outcome identical = null;
                    // Pairs of field id and whether it was requested. The fixed order sets both
                    // the order of the checks and the order the changes are applied.
                    Object[][] fields = new Object[][]{{"name", name != null}, {"password", newPassword != null}, {"password-clear", clearPassword}, {"persistent", persistent != null}, {"permissions", nodes != null && !nodes.isEmpty()}, {"permissions-clear", nodes != null && nodes.isEmpty()}};

                    for (Object[] field : fields) {
                        if ((Boolean)field[1]) {
                            String id = (String)field[0];
                            // "-clear" ids map to the flag before the hyphen and to the "unset"
                            // rule: "permissions-clear" becomes flag "permissions" with prefix
                            // "unset".
                            boolean clear = id.endsWith("-clear");
                            String flag = clear ? id.substring(0, id.indexOf('-')) : id;
                            String prefix = clear ? "unset" : "set";
                            // The first missing permission returns at once; since nothing has been
                            // applied yet, the group stays unchanged.
                            if (!GroupRules.mayManage(actor, prefix, member.owner)) {
                                return noPermission(member.owner ? prefix + ".owner" : prefix + ".all");
                            }

                            if (!GroupRules.hasFlag(actor, flag)) {
                                return noPermission("flag." + flag);
                            }

                            Change change;
                            switch (id) {
                                case "name":
                                    change = this.prepareSet(group, "name", name, name);
                                    break;
                                case "password":
                                    change = this.prepareSet(group, "password", newPassword, newPassword);
                                    break;
                                case "persistent":
                                    // The Boolean is turned into its string form so that
                                    // prepareSet's persistent branch can parse it as it does for
                                    // set.
                                    change = this.prepareSet(group, "persistent", String.valueOf(persistent), String.valueOf(persistent));
                                    break;
                                case "permissions":
                                    // Nodes are joined with commas and split again inside
                                    // prepareSet by CreateFlags.splitNodes.
                                    change = this.prepareSet(group, "permissions", String.join(",", nodes), String.join(",", nodes));
                                    break;
                                default:
                                    // Covers both "-clear" ids; flag is already stripped to
                                    // "password" or "permissions".
                                    change = this.prepareUnset(group, flag);
                            }

                            if (change.error == null) {
                                changes.add(change);
                            } else {
                                // Any error that is not identical aborts the update before
                                // anything has been applied. Identical ones are skipped, and the
                                // first is kept.
                                if (!change.error.identical) {
                                    return change.error;
                                }

                                if (identical == null) {
                                    identical = change.error;
                                }
                            }
                        }
                    }

                    // If every requested field already held its value, the first identical error
                    // is returned; otherwise the usage error.
                    if (changes.isEmpty()) {
                        return identical != null ? identical : Outcome.error("command.set.error.usage");
                    } else {
                        Iterator<Change> changeIterator = changes.iterator();

                        // Changes run in table order, so a rename happens before a password change
                        // in the same call.
                        while(changeIterator.hasNext()) {
                            GroupActions.Change change = changeIterator.next();
                            change.apply.run();
                        }

                        return Outcome.ok("gui.updated");
                    }
                }
            }
        }
    }

    /**
     * Validates a value against the group without changing it, and returns a Change whose Runnable
     * captures the group and the checked value for later. The switch matches name, password and
     * permissions; every other flag falls to the persistent branch.
     */
    private GroupActions.Change prepareSet(Group group, String flag, String value, String firstWord) {
        Change result;
        switch (flag) {
            case "name":
                // The comparison is case-sensitive, so renaming "Team" to "team" goes through
                // checkName and is not treated as identical.
                if (group.getName().equals(value)) {
                    return GroupActions.Change.fail(Outcome.identicalValue("command.set.error.identical_value"));
                } else {
                    Outcome nameError = this.checkName(value);
                    if (nameError != null) {
                        return GroupActions.Change.fail(nameError);
                    }

                    result = new Change(() -> {
                        // The old name is read when the change runs, so the notification shows the
                        // name the group had just before the rename.
                        String old = group.getName();
                        this.manager.rename(group, value);
                        this.notifier.notifyGroup(group, "notifications.name_change", old, value);
                    });
                    break;
                }
            case "password":
                // From set, firstWord is the raw first word and may be empty; update always passes
                // a normalized, non-empty password.
                if (firstWord.isEmpty()) {
                    return GroupActions.Change.fail(Outcome.error("command.set.error.invalid_value", firstWord));
                } else if (firstWord.equals(group.getPassword())) {
                    return GroupActions.Change.fail(Outcome.identicalValue("command.set.error.identical_value"));
                }

                result = new Change(() -> {
                    this.manager.setPassword(group, firstWord);
                    this.notifier.notifyGroup(group, "notifications.password_changed");
                });
                break;
            case "permissions":
                // Set.equals ignores order, so "a,b" against a group holding {b,a} counts as
                // identical.
                Set<String> permissions = CreateFlags.splitNodes(value);
                if (permissions.isEmpty()) {
                    return GroupActions.Change.fail(Outcome.error("command.set.error.invalid_value", value));
                } else if (permissions.equals(group.getPermissions())) {
                    return GroupActions.Change.fail(Outcome.identicalValue("command.set.error.identical_value"));
                }

                result = new Change(() -> {
                    this.manager.setPermissions(group, permissions);
                    this.notifier.notifyGroup(group, "notifications.permissions_changed");
                    // After the permissions change, online members who no longer meet the group's
                    // requirements are kicked.
                    this.kickWhoNoLongerPasses(group);
                });
                break;
            default:
                Boolean persistent = CreateFlags.parseBoolean(value);
                if (persistent == null) {
                    return GroupActions.Change.fail(Outcome.error("command.set.error.invalid_value", value));
                }

                // Unboxes the parsed value; setting true on a group that is already persistent
                // gives the identical error.
                if (group.isPersistent() == persistent) {
                    return GroupActions.Change.fail(Outcome.identicalValue("command.set.error.identical_value"));
                }

                result = new Change(() -> {
                    this.manager.setPersistent(group, persistent);
                    this.notifier.notifyGroup(group, persistent ? "notifications.persistent_true" : "notifications.persistent_false");
                });
        }

        return result;
    }

    private GroupActions.Change prepareUnset(Group group, String flag) {
        // Any flag other than "password" clears permissions. When there is nothing to clear, the
        // result is an identical-marked error (permissions_not_set or password_not_set), so update
        // can skip it while set and unset still report it.
        return !flag.equals("password") ? (group.getPermissions().isEmpty() ? GroupActions.Change.fail(Outcome.identicalValue("command.unset.error.permissions_not_set")) : new Change(() -> {
            this.manager.setPermissions(group, new HashSet<>());
            this.notifier.notifyGroup(group, "notifications.permissions_unset");
        })) : (group.getPassword() == null ? GroupActions.Change.fail(Outcome.identicalValue("command.unset.error.password_not_set")) : new Change(() -> {
            this.manager.setPassword(group, null);
            this.notifier.notifyGroup(group, "notifications.password_unset");
        }));
    }

    /**
     * For each online member, group.hasPermission is asked with a lookup that checks one node at a
     * time on the platform for that player. Members who fail are kicked, but only if they still
     * resolve to an online profile.
     */
    private void kickWhoNoLongerPasses(Group group) {
        Iterator<UUID> iterator = group.onlineMembers().iterator();

        while(iterator.hasNext()) {
            UUID id = iterator.next();
            if (!group.hasPermission((node) -> {
                return this.platform.hasPermission(id, node);
            })) {
                GroupProfile profile = this.platform.onlinePlayer(id);
                if (profile != null) {
                    this.manager.kick(group, profile);
                }
            }
        }

    }

    /**
     * Browsing needs only the "browse" rule; no group membership is required.
     */
    public static boolean mayBrowse(GroupActor actor) {
        return GroupRules.has(actor, "browse");
    }

    static String lower(String text) {
        // Locale.ROOT keeps case mapping the same on every server locale, avoiding for instance
        // the Turkish dotless i turning "I" into "ı".
        return text.toLowerCase(Locale.ROOT);
    }

    /**
     * Holds exactly one of an error or a Runnable to apply. Callers check error first and run
     * apply only when it is null.
     */
    private static final class Change {
        final Outcome error;
        final Runnable apply;

        Change(Runnable apply) {
            this.error = null;
            this.apply = apply;
        }

        private Change(Outcome error) {
            this.error = error;
            this.apply = null;
        }

        /**
         * The error constructor is private, so fail is the only way to build a failed Change.
         */
        static Change fail(Outcome error) {
            return new Change(error);
        }
    }
}
