/*
 * Keeps the server's authoritative model of voice groups: which groups exist, which player is
 * bound to which group, who is online in each, and one voice source per player with a route to the
 * group's online audience. Every state-changing call bumps a version counter. Membership changes
 * end by rebuilding the group's routes and telling the listener, and persistent groups also signal
 * that stored data changed. Player lifecycle arrives through playerPresent, playerOnline and
 * playerOffline, while join, leave, delete and the moderation calls change membership. snapshot
 * and restore convert persistent groups to and from GroupsStore.Data.
 */
package su.galmetia.voice.platform.forge.server.groups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Хранит группы, участников и маршруты их голосовых источников.
 */
public final class GroupsManager {
    /**
     * State value stamped into every route built here, both in republish and in the placeholder
     * route sent when a source without a route is discarded.
     */
    private static final byte SOURCE_STATE = 1;

    private final GroupsListener listener;

    /**
     * Registry of live groups by id; join compares against it by identity and delete by id, so a
     * Group no longer held here is treated as gone.
     */
    private final Map<UUID, Group> groups = new ConcurrentHashMap<>();
    /**
     * One binding per player; it outlives online state, since playerOffline keeps it and only
     * leave or delete removes it.
     */
    private final Map<UUID, Group> groupByPlayer = new ConcurrentHashMap<>();

    /**
     * Player to voice source id; a fresh random id is issued whenever a player newly joins or
     * comes online.
     */
    private final Map<UUID, UUID> sources = new ConcurrentHashMap<>();
    /**
     * Current route per speaking player, rebuilt by republish; routesBySource indexes the same
     * routes by source id and discardSource keeps both maps in step.
     */
    private final Map<UUID, GroupRoute> routes = new ConcurrentHashMap<>();
    private final Map<UUID, GroupRoute> routesBySource = new ConcurrentHashMap<>();

    /**
     * profiles holds players active in a group and feeds owner selection; present holds everyone
     * seen on the server and decides whether a non-persistent group still has someone around.
     */
    private final Map<UUID, GroupProfile> profiles = new ConcurrentHashMap<>();
    private final Map<UUID, GroupProfile> present = new ConcurrentHashMap<>();
    /**
     * Last known non-empty name per player.
     */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    /**
     * Incremented by touch on each state-changing call, so callers can compare version() to notice
     * changes.
     */
    private final AtomicLong version = new AtomicLong();

    /**
     * Never null: setNameFallback swaps a null argument for a function returning null.
     */
    private volatile Function<UUID, String> nameFallback = id -> null;

    public GroupsManager(GroupsListener listener) {
        this.listener = listener;
    }

    public long version() {
        return version.get();
    }

    public void setNameFallback(Function<UUID, String> fallback) {
        this.nameFallback = fallback == null ? id -> null : fallback;
    }

    /**
     * Resolution order: stored name, then the fallback with its runtime exceptions swallowed, then
     * the first eight characters of the UUID string, e.g. 123e4567 for 123e4567-e89b-....
     */
    public String nameOf(UUID id) {
        String name = names.get(id);
        if (name == null || name.isEmpty()) {
            try {
                name = nameFallback.apply(id);
            } catch (RuntimeException ignored) {
                name = null;
            }
        }

        return name == null || name.isEmpty() ? id.toString().substring(0, 8) : name;
    }

    /**
     * Returns only ids with a stored non-empty name, in the given order; the fallback is not
     * consulted, so snapshot persists only real names.
     */
    Map<UUID, String> knownNames(Collection<UUID> ids) {
        Map<UUID, String> result = new LinkedHashMap<>();
        for (UUID id : ids) {
            String name = names.get(id);
            if (name != null && !name.isEmpty()) result.put(id, name);
        }
        return result;
    }

    public Group group(UUID id) {
        return groups.get(id);
    }

    public Group groupOf(UUID player) {
        return groupByPlayer.get(player);
    }

    /**
     * Read-only live view that reflects later additions and removals.
     */
    public Collection<Group> groups() {
        return Collections.unmodifiableCollection(groups.values());
    }

    public GroupRoute route(UUID speaker) {
        return routes.get(speaker);
    }

    public GroupRoute routeBySource(UUID sourceId) {
        return routesBySource.get(sourceId);
    }

    /**
     * Routes of online members in online-set order; members without a route yet are skipped.
     */
    public List<GroupRoute> routes(Group group) {
        List<GroupRoute> result = new ArrayList<>();
        for (UUID member : group.onlineSet()) {
            GroupRoute route = routes.get(member);
            if (route != null) result.add(route);
        }
        return result;
    }

    /**
     * Drops all state at once without notifying the listener or discarding sources one by one.
     */
    public void clear() {
        touch();

        names.clear();

        groups.clear();
        groupByPlayer.clear();

        sources.clear();
        routes.clear();
        routesBySource.clear();

        profiles.clear();
        present.clear();
    }

    /**
     * The group is registered before join runs, because join ignores any group missing from the
     * registry.
     */
    public Group create(String name, String password, boolean persistent,
                        Set<String> permissions, GroupProfile owner) {
        touch();

        Group group = new Group(UUID.randomUUID(), name);
        group.setPassword(password);
        group.setPersistent(persistent);
        group.setPermissions(permissions);

        groups.put(group.getId(), group);

        if (owner != null) {
            group.setOwner(owner);
            join(owner, group);
        }

        // Covers a persistent group created without an owner; with an owner, join has already
        // signalled as well.
        if (persistent) listener.changed();

        return group;
    }

    /**
     * Добавляет участника, только если группа все еще зарегистрирована.
     */
    public void join(GroupProfile player, Group group) {
        // Identity check: a group deleted, or replaced under the same id, is ignored, so a stale
        // Group reference cannot be revived.
        if (groups.get(group.getId()) != group) return;

        touch();
        remember(player);

        profiles.put(player.getId(), player);

        // Already a bound member: only mark online, keep an existing source id, and skip the
        // persistence signal since membership is unchanged.
        if (groupByPlayer.get(player.getId()) == group
                && group.memberSet().contains(player.getId())) {
            group.onlineSet().add(player.getId());

            if (!sources.containsKey(player.getId())) {
                sources.put(player.getId(), UUID.randomUUID());
            }

            republish(group);

            return;
        }

        // Removes the player from any previous group, which may hand its ownership over or delete
        // it, and discards the old source, so the id issued below is always new.
        leave(player.getId());

        groupByPlayer.put(player.getId(), group);
        group.memberSet().add(player.getId());
        group.onlineSet().add(player.getId());

        sources.put(player.getId(), UUID.randomUUID());
        republish(group);

        if (group.isPersistent()) listener.changed();
    }

    /**
     * Discards the player's source first, even when the player has no binding.
     */
    public boolean leave(UUID player) {
        touch();
        discardSource(player);

        Group group = groupByPlayer.remove(player);
        if (group == null) return false;

        boolean removed = group.memberSet().remove(player);
        group.onlineSet().remove(player);

        // A binding without membership is stale: it is dropped and the routes refreshed, but false
        // is returned.
        if (!removed) {
            republish(group);
            return false;
        }

        // Hand-over and auto-deletion apply only to non-persistent groups; the leaver is already
        // out of both sets, so pickOnlineMember and anyMemberPresent never count them. With no
        // candidate the owner becomes null.
        if (!group.isPersistent()) {
            if (group.isOwner(player)) {
                GroupProfile next = pickOnlineMember(group);

                group.setOwner(next);
                if (next != null) {
                    listener.notifyGroup(group, "notifications.new_owner", next.getName());
                }
            }

            if (!anyMemberPresent(group)) {
                delete(group);

                return true;
            }
        }

        republish(group);

        if (group.isPersistent()) listener.changed();

        return true;
    }

    /**
     * Удаляет группу, привязки её участников и их маршруты.
     */
    public void delete(Group group) {
        // Returns early for an id no longer registered, so a repeated delete neither bumps the
        // version nor notifies.
        if (groups.remove(group.getId()) == null) return;

        touch();

        // Walks a copy of the member set; the two-argument remove unbinds a member only while the
        // binding still maps to this group, leaving a binding to another group alone.
        for (UUID member : new ArrayList<>(group.memberSet())) {
            groupByPlayer.remove(member, group);
            discardSource(member);
        }

        group.memberSet().clear();
        group.onlineSet().clear();

        listener.routesChanged(group);

        if (group.isPersistent()) listener.changed();
    }

    /**
     * Notifications follow leave, so the target is already out of the member set when the group is
     * notified.
     */
    public void kick(Group group, GroupProfile target) {
        leave(target.getId());
        listener.notifyPlayer(target.getId(), "notifications.kicked");
        listener.notifyGroup(group, "notifications.player_kicked", target.getName());
    }

    /**
     * The ban is recorded whether or not the target was a member; only a former member gets the
     * personal notice.
     */
    public void ban(Group group, GroupProfile target) {
        touch();
        remember(target);

        boolean wasMember = group.memberSet().contains(target.getId());
        if (wasMember) leave(target.getId());

        group.ban(target);

        listener.notifyGroup(group, "notifications.player_banned", target.getName());
        if (wasMember) listener.notifyPlayer(target.getId(), "notifications.banned");

        if (group.isPersistent()) listener.changed();
    }

    public boolean unban(Group group, GroupProfile target) {
        touch();

        if (!group.unban(target.getId())) return false;

        listener.notifyGroup(group, "notifications.player_unbanned", target.getName());
        if (group.isPersistent()) listener.changed();

        return true;
    }

    public void transfer(Group group, GroupProfile newOwner) {
        touch();
        remember(newOwner);
        group.setOwner(newOwner);
        listener.notifyGroup(group, "notifications.new_owner", newOwner.getName());

        if (group.isPersistent()) listener.changed();
    }

    public void rename(Group group, String name) {
        touch();

        group.setName(name);
        if (group.isPersistent()) listener.changed();
    }

    public void setPassword(Group group, String password) {
        touch();

        group.setPassword(password);
        if (group.isPersistent()) listener.changed();
    }

    public void setPersistent(Group group, boolean persistent) {
        touch();
        boolean was = group.isPersistent();
        group.setPersistent(persistent);
        // Also signals when persistence is switched off so stored data can drop the group: true to
        // false signals, false to false does not.
        if (was || persistent) listener.changed();
    }

    public void setPermissions(Group group, Set<String> permissions) {
        touch();
        group.setPermissions(permissions);
        if (group.isPersistent()) listener.changed();
    }

    /**
     * Запоминает присутствие на сервере независимо от состояния Voice Chat.
     */
    public void playerPresent(GroupProfile player) {
        // No touch here, so the version is unchanged; only the name and server presence are
        // recorded.
        remember(player);
        present.put(player.getId(), player);
    }

    /**
     * For a bound player, re-enters the online set with a brand-new source id; the old source is
     * discarded first so the listener hears its removal.
     */
    public void playerOnline(GroupProfile player) {
        touch();

        remember(player);
        present.put(player.getId(), player);

        Group group = groupByPlayer.get(player.getId());
        if (group == null) return;
        // Присутствие на сервере не равно активации в Voice Chat.
        profiles.put(player.getId(), player);

        GroupProfile owner = group.getOwner();
        // The stored owner profile is swapped for the fresh one so a changed name shows up;
        // persistence is signalled only when the name differs.
        if (owner != null && owner.getId().equals(player.getId())) {
            group.setOwner(player);

            if (group.isPersistent() && !owner.getName().equals(player.getName())) {
                listener.changed();
            }
        }

        discardSource(player.getId());
        group.onlineSet().add(player.getId());

        sources.put(player.getId(), UUID.randomUUID());
        republish(group);
    }

    /**
     * Unlike leave, binding and membership remain; presence is cleared before anyMemberPresent
     * runs, so this player cannot keep a non-persistent group alive.
     */
    public void playerOffline(UUID player) {
        touch();

        profiles.remove(player);
        present.remove(player);

        discardSource(player);

        Group group = groupByPlayer.get(player);
        if (group == null) return;

        group.onlineSet().remove(player);

        if (!group.isPersistent() && !anyMemberPresent(group)) {
            delete(group);
        } else {
            republish(group);
        }
    }

    /**
     * Снимок постоянных групп: текущая группа игрока записывается,
     * только если его привязка указывает на эту группу.
     */
    public GroupsStore.Data snapshot() {
        List<GroupsStore.Entry> entries = new ArrayList<>();
        Map<UUID, UUID> byPlayer = new LinkedHashMap<>();

        // A member listed by a group but bound elsewhere is saved in its member list without a
        // byPlayer binding.
        for (Group group : groups.values()) {
            if (!group.isPersistent()) continue;
            entries.add(new GroupsStore.Entry(
                    group.getId(),
                    group.getName(),
                    group.getPassword(),
                    true,
                    group.memberSet(),
                    group.bannedCopy(),
                    group.getOwner(),
                    group.getPermissions(),
                    knownNames(group.memberSet())
            ));

            for (UUID member : group.memberSet()) {
                if (groupByPlayer.get(member) == group) {
                    byPlayer.put(member, group.getId());
                }
            }
        }

        return new GroupsStore.Data(entries, byPlayer);
    }

    /**
     * Восстанавливает записи базы последовательно.
     *
     * <p>Ссылка игрока в {@code Data} имеет приоритет над списком группы,
     * однако в состояние попадает только, если он состоит в этой группе.</p>
     */
    public void restore(GroupsStore.Data data) {
        // Adds to current state without clearing it, and issues no sources, routes or listener
        // calls. Stored names never overwrite known ones, while owner and banned profile names do,
        // because remember uses put.
        touch();

        for (GroupsStore.Entry entry : data.getGroups()) {
            for (Map.Entry<UUID, String> known : entry.getMemberNames().entrySet()) {
                names.putIfAbsent(known.getKey(), known.getValue());
            }

            remember(entry.getOwner());
            for (GroupProfile banned : entry.getBanned()) remember(banned);
        }

        Map<UUID, Group> restored = new LinkedHashMap<>();

        // The first persistent entry per id wins; later duplicates and non-persistent entries are
        // skipped.
        for (GroupsStore.Entry entry : data.getGroups()) {
            if (!entry.isPersistent() || restored.containsKey(entry.getId())) continue;
            Group group = new Group(entry.getId(), entry.getName());

            group.setPassword(entry.getPassword());
            group.setPersistent(true);
            group.setOwner(entry.getOwner());
            group.setPermissions(entry.getPermissions());

            for (GroupProfile banned : entry.getBanned()) group.ban(banned);

            restored.put(group.getId(), group);
        }

        Map<UUID, Group> assigned = new LinkedHashMap<>();

        // A saved binding is kept only if that group's entry lists the player: P listed by A and B
        // with mapping P to B lands only in B, while a mapping to a group not listing P is
        // ignored.
        for (Map.Entry<UUID, UUID> mapping : data.getGroupByPlayer().entrySet()) {
            Group group = restored.get(mapping.getValue());

            if (group != null && memberIds(data, group.getId()).contains(mapping.getKey())) {
                assigned.put(mapping.getKey(), group);
            }
        }

        // Players without an accepted binding go to the first group that lists them, so each
        // player ends up in at most one group.
        for (GroupsStore.Entry entry : data.getGroups()) {
            Group group = restored.get(entry.getId());
            if (group == null) continue;

            for (UUID member : entry.getMembers()) assigned.putIfAbsent(member, group);
        }

        for (Map.Entry<UUID, Group> mapping : assigned.entrySet()) {
            mapping.getValue().memberSet().add(mapping.getKey());
            groupByPlayer.put(mapping.getKey(), mapping.getValue());
        }

        // Groups enter the registry only after their members and bindings are set.
        groups.putAll(restored);
    }

    /**
     * Takes the first entry with the id, matching the first-wins rule above; an unknown id yields
     * an empty set.
     */
    private static Set<UUID> memberIds(GroupsStore.Data data, UUID groupId) {
        for (GroupsStore.Entry entry : data.getGroups()) {
            if (entry.getId().equals(groupId)) return entry.getMembers();
        }

        return Collections.emptySet();
    }

    private void touch() {
        version.incrementAndGet();
    }

    /**
     * Skips null profiles and blank names so a known name is never replaced by an empty one.
     */
    private void remember(GroupProfile profile) {
        if (profile == null || profile.getName() == null || profile.getName().isEmpty()) return;

        names.put(profile.getId(), profile.getName());
    }

    /**
     * Online members with a profile come first, picking the name that sorts lowest ignoring case
     * (bob and Alice give Alice); otherwise members present on the server; null when nobody
     * qualifies.
     */
    private GroupProfile pickOnlineMember(Group group) {
        GroupProfile best = null;

        for (UUID id : group.onlineSet()) {
            GroupProfile profile = profiles.get(id);
            if (profile == null) continue;

            if (best == null || profile.getName().compareToIgnoreCase(best.getName()) < 0) {
                best = profile;
            }
        }

        if (best != null) return best;

        for (UUID id : group.memberSet()) {
            GroupProfile profile = present.get(id);
            if (profile == null) continue;

            if (best == null || profile.getName().compareToIgnoreCase(best.getName()) < 0) {
                best = profile;
            }
        }

        return best;
    }

    /**
     * A member counts while in the online set or present on the server.
     */
    private boolean anyMemberPresent(Group group) {
        for (UUID id : group.memberSet()) {
            if (group.onlineSet().contains(id) || present.containsKey(id)) return true;
        }

        return false;
    }

    /**
     * Both the route's source id and the stored one are unindexed in case they differ. The
     * listener gets the old route, or, for a source that never got a route, a placeholder with an
     * empty audience.
     */
    private void discardSource(UUID player) {
        UUID sourceId = sources.remove(player);
        GroupRoute route = routes.remove(player);
        if (route != null) routesBySource.remove(route.getSourceId());
        if (sourceId != null) routesBySource.remove(sourceId);

        if (route != null) listener.sourceRemoved(route);
        else if (sourceId != null) {
            listener.sourceRemoved(
                    new GroupRoute(player, sourceId, SOURCE_STATE, Collections.emptySet())
            );
        }
    }

    /**
     * Each online member with a source gets a route whose audience is the whole online set,
     * speaker included: online A and B with sources s1 and s2 give A to (s1, {A,B}) and B to (s2,
     * {A,B}).
     */
    private void republish(Group group) {
        Set<UUID> online = new HashSet<>(group.onlineSet());

        for (UUID member : online) {
            UUID sourceId = sources.get(member);
            if (sourceId == null) continue;

            GroupRoute route = new GroupRoute(member, sourceId, SOURCE_STATE, online);
            GroupRoute old = routes.put(member, route);

            // A replaced route with another source id would leave a stale index entry, so it is
            // removed before indexing the new one.
            if (old != null && !old.getSourceId().equals(sourceId)) {
                routesBySource.remove(old.getSourceId());
            }

            routesBySource.put(sourceId, route);
        }

        listener.routesChanged(group);
    }
}
