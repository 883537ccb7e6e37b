/*
 * Persists group entries and the player-to-group map as a flat properties file in UTF-8. save
 * writes each group's fields under a group.<id>. prefix, the comma-joined id list under groups and
 * one player.<uuid> key per assignment, replacing the whole file. load reads the same keys back
 * into a Data snapshot, building groups in the order of the groups list. Malformed ids throw from
 * UUID.fromString, and I/O failures are rethrown unchecked. Data and Entry copy their collections
 * into read-only ones, so a snapshot cannot be changed through its getters.
 */
package su.galmetia.voice.platform.forge.server.groups;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * The persistent groups in one properties file: {@code groups} lists the group ids, every
 * {@code group.<id>.*} key holds one field of that group and {@code player.<id>} the group a player
 * belongs to.
 */
public final class GroupsStore {
    private final File file;

    public GroupsStore(File file) {
        this.file = file;
    }

    /** The stored groups; none while the file does not exist. */
    public Data load() {
        List<Entry> groups = new ArrayList<>();
        Map<UUID, UUID> byPlayer = new LinkedHashMap<>();
        // A missing file, or a directory at that path, yields empty data rather than an error.
        if (!file.isFile()) return new Data(groups, byPlayer);

        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException e) {
            // Read failures surface as UncheckedIOException, so callers of load handle no checked
            // exception.
            throw new UncheckedIOException(e);
        }

        // Only ids listed under groups are read, and group.* keys of unlisted ids are ignored;
        // split drops empty parts, so an empty list gives no groups.
        for (String id : split(props.getProperty("groups", ""))) {
            String prefix = "group." + id + ".";
            Set<UUID> members = new LinkedHashSet<>();
            // members is a comma list of UUIDs; duplicates collapse in the set, and a malformed id
            // throws.
            for (String member : split(props.getProperty(prefix + "members", ""))) members.add(UUID.fromString(member));
            String ownerId = props.getProperty(prefix + "owner.id");
            // No owner.id key means no owner; a missing owner.name becomes an empty string.
            GroupProfile owner = ownerId == null ? null
                    : new GroupProfile(UUID.fromString(ownerId), props.getProperty(prefix + "owner.name", ""));
            List<GroupProfile> banned = new ArrayList<>();
            Set<String> permissions = new LinkedHashSet<>();
            Map<UUID, String> names = new LinkedHashMap<>();
            // Scans every key once per group; stringPropertyNames has no fixed order, so banned
            // players and permissions come back in no set order.
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith(prefix + "banned.")) {
                    // prefix.length() + 7 skips "banned.", 7 characters, leaving the player UUID;
                    // the value is that player's name.
                    banned.add(new GroupProfile(UUID.fromString(key.substring(prefix.length() + 7)), props.getProperty(key)));
                } else if (key.startsWith(prefix + "permission.")) {
                    // The numeric suffix is ignored and only the permission strings are kept, so
                    // equal ones merge.
                    permissions.add(props.getProperty(key));
                } else if (key.startsWith(prefix + "member.")) {
                    // "member." is also 7 characters; the members list key does not match, since
                    // its seventh character after the prefix is 's', not '.'.
                    names.put(UUID.fromString(key.substring(prefix.length() + 7)), props.getProperty(key));
                }
            }
            // A missing name or password stays null; persistent is true only for the text "true"
            // in any case, and false when absent.
            groups.add(new Entry(UUID.fromString(id), props.getProperty(prefix + "name"), props.getProperty(prefix + "password"),
                    Boolean.parseBoolean(props.getProperty(prefix + "persistent")), members, banned, owner, permissions, names));
        }
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("player.")) {
                // player.<player uuid> maps to a group uuid, and 7 skips "player."; nothing checks
                // that the group was loaded.
                byPlayer.put(UUID.fromString(key.substring(7)), UUID.fromString(props.getProperty(key)));
            }
        }
        return new Data(groups, byPlayer);
    }

    public void save(Data data) {
        Properties props = new Properties();
        // ids keeps the data's group order, so load rebuilds groups in the same order.
        List<String> ids = new ArrayList<>();
        for (Entry entry : data.getGroups()) {
            String prefix = "group." + entry.getId() + ".";
            ids.add(entry.getId().toString());
            // Properties, being a Hashtable, throws NullPointerException for a null value, so
            // every entry needs a name, and an owner or banned player needs a name too.
            props.setProperty(prefix + "name", entry.getName());
            // A null password writes no key, which load reads back as null.
            if (entry.getPassword() != null) props.setProperty(prefix + "password", entry.getPassword());
            props.setProperty(prefix + "persistent", String.valueOf(entry.isPersistent()));
            props.setProperty(prefix + "members", join(entry.getMembers()));
            if (entry.getOwner() != null) {
                props.setProperty(prefix + "owner.id", entry.getOwner().getId().toString());
                props.setProperty(prefix + "owner.name", entry.getOwner().getName());
            }
            for (GroupProfile banned : entry.getBanned()) props.setProperty(prefix + "banned." + banned.getId(), banned.getName());
            // Permissions are numbered 0, 1, 2 and so on only to make distinct keys; load drops
            // the numbers.
            int n = 0;
            for (String permission : entry.getPermissions()) props.setProperty(prefix + "permission." + n++, permission);
            for (Map.Entry<UUID, String> name : entry.getMemberNames().entrySet()) {
                props.setProperty(prefix + "member." + name.getKey(), name.getValue());
            }
        }
        // Written after the loop so the list holds every saved group; no groups writes an empty
        // string, which load reads as none.
        props.setProperty("groups", String.join(",", ids));
        for (Map.Entry<UUID, UUID> player : data.getGroupByPlayer().entrySet()) {
            props.setProperty("player." + player.getKey(), player.getValue().toString());
        }

        try {
            File parent = file.getAbsoluteFile().getParentFile();
            // Missing parent folders are created before writing.
            if (parent != null) Files.createDirectories(parent.toPath());
            // newBufferedWriter truncates an existing file by default, so each save replaces all
            // previous content.
            try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                props.store(out, "Persistent voice groups");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String join(Set<UUID> ids) {
        List<String> parts = new ArrayList<>();
        for (UUID id : ids) parts.add(id.toString());
        return String.join(",", parts);
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        // Empty parts are skipped, so "" gives an empty list and "a,,b" gives a and b.
        for (String part : text.split(",")) if (!part.isEmpty()) parts.add(part);
        return parts;
    }

    /** Every persistent group and the group each player belongs to. */
    public static final class Data {
        private final List<Entry> groups;
        private final Map<UUID, UUID> groupByPlayer;

        public Data(List<Entry> groups, Map<UUID, UUID> groupByPlayer) {
            // Copies the inputs, so later changes to the caller's list or map do not reach this
            // snapshot.
            this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
            this.groupByPlayer = Collections.unmodifiableMap(new LinkedHashMap<>(groupByPlayer));
        }

        public List<Entry> getGroups() {
            return groups;
        }

        public Map<UUID, UUID> getGroupByPlayer() {
            return groupByPlayer;
        }
    }

    /** One stored group. */
    public static final class Entry {
        private final UUID id;
        private final String name;
        /**
         * Null when the group has none; save then writes no password key.
         */
        private final String password;
        private final boolean persistent;
        private final Set<UUID> members;
        private final List<GroupProfile> banned;
        /**
         * Null for a group without an owner; save then writes no owner keys.
         */
        private final GroupProfile owner;
        private final Set<String> permissions;
        /**
         * Last known names of members, keyed by player id and stored as member.<uuid> keys.
         */
        private final Map<UUID, String> memberNames;

        public Entry(UUID id, String name, String password, boolean persistent, Set<UUID> members,
                     List<GroupProfile> banned, GroupProfile owner, Set<String> permissions,
                     Map<UUID, String> memberNames) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.persistent = persistent;
            // Each collection is copied into a fresh insertion-ordered one and wrapped read-only;
            // members keep their given order, which save writes as is.
            this.members = Collections.unmodifiableSet(new LinkedHashSet<>(members));
            this.banned = Collections.unmodifiableList(new ArrayList<>(banned));
            this.owner = owner;
            this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
            this.memberNames = Collections.unmodifiableMap(new LinkedHashMap<>(memberNames));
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

        public Set<UUID> getMembers() {
            return members;
        }

        public List<GroupProfile> getBanned() {
            return banned;
        }

        public GroupProfile getOwner() {
            return owner;
        }

        public Set<String> getPermissions() {
            return permissions;
        }

        public Map<UUID, String> getMemberNames() {
            return memberNames;
        }
    }
}
