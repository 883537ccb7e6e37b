/*
 * Holds one voice group's state: name, password, persistence flag, owner and permission set in
 * volatile fields, plus concurrent member and online sets and a copy-on-write ban list. Public
 * getters return read-only views or snapshots. Package-private setters and the raw
 * memberSet/onlineSet accessors let same-package code change the group. Ban checks and the
 * permission gate read this state directly.
 */
package su.galmetia.voice.platform.forge.server.groups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** One group: metadata, permissions, membership and the online subset. */
public final class Group {
    private final UUID id;
    private volatile String name;
    private volatile String password;
    private volatile boolean persistent;
    private volatile GroupProfile owner;
    /**
     * Starts empty, so hasPermission admits everyone until setPermissions stores a set.
     * setPermissions swaps in a whole unmodifiable copy, so readers never see a half-updated set.
     */
    private volatile Set<String> permissions = Collections.emptySet();

    private final Set<UUID> members = ConcurrentHashMap.newKeySet();
    private final Set<UUID> online = ConcurrentHashMap.newKeySet();
    private final List<GroupProfile> banned = new CopyOnWriteArrayList<>();

    Group(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public GroupProfile getOwner() {
        return owner;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<UUID> getMembers() {
        // A live read-only view: changes made through memberSet show up in it later.
        return Collections.unmodifiableSet(members);
    }

    public List<GroupProfile> getBanned() {
        return Collections.unmodifiableList(banned);
    }

    /* package-private setters */

    void setName(String name) {
        this.name = name;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    void setOwner(GroupProfile owner) {
        this.owner = owner;
    }

    void setPermissions(Set<String> permissions) {
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    /**
     * Returns the mutable backing set itself, so same-package callers add and remove members
     * directly.
     */
    Set<UUID> memberSet() {
        return members;
    }

    Set<UUID> onlineSet() {
        return online;
    }

    void ban(GroupProfile player) {
        // Skips an id that is already banned, so this path stores each id at most once.
        if (!isBanned(player.getId())) {
            banned.add(player);
        }
    }

    boolean unban(UUID player) {
        // Removes every entry with that id and returns true if at least one was removed.
        return banned.removeIf(p -> p.getId().equals(player));
    }

    List<GroupProfile> bannedCopy() {
        return new ArrayList<>(banned);
    }

    public boolean isOwner(UUID player) {
        // Reads the volatile field once, so the null check and the id comparison see the same
        // owner even if setOwner runs in between.
        GroupProfile owner = this.owner;
        return owner != null && owner.getId().equals(player);
    }

    public boolean isBanned(UUID player) {
        for (GroupProfile profile : banned) {
            if (profile.getId().equals(player)) return true;
        }
        return false;
    }

    /**
     * Whether a player passes this group's permission gate. An empty set
     * means everyone may join; otherwise any one matching node suffices.
     */
    public boolean hasPermission(Predicate<String> has) {
        // Reads the field once for the same reason: a concurrent setPermissions cannot change the
        // set mid-loop.
        Set<String> required = this.permissions;
        if (required.isEmpty()) return true;
        for (String permission : required) {
            if (has.test(permission)) return true;
        }
        return false;
    }

    /** Number of members currently online. */
    public int onlineCount() {
        return online.size();
    }

    /** Number of stored members. */
    public int memberCount() {
        return members.size();
    }

    public Set<UUID> onlineMembers() {
        // A copy taken now, so unlike getMembers it does not follow later changes.
        return Collections.unmodifiableSet(new HashSet<>(online));
    }
}
