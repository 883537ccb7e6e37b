/*
 * Converts group action, state, result and hello messages to byte arrays and back. Each payload
 * starts with a version byte and a kind byte. The encode overloads pass a body lambda to write,
 * which puts that header first. decode reads the header, hands the body to readAction, readState
 * or readResult by kind, and rejects unknown versions, unknown kinds and leftover bytes; hello
 * payloads get their own branch. Encoders cut oversized strings and lists down to the MAX_ limits,
 * and decoders throw IOException for the same excess, so data written here stays within the read
 * limits.
 */
package su.galmetia.voice.platform.forge.network.groups;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

@NestMembers({
        GroupsProtocol.Body.class
})
public final class GroupsProtocol {

    public static final String CHANNEL = "plasmo:voice/groups";
    // Stored in the first byte of every non-hello payload; decode refuses any other value there.
    public static final int VERSION = 1;

    // Second header byte, which picks the body layout in decode; KIND_HELLO is recognised by
    // peeking at data[1] before the kind is read.
    public static final int KIND_ACTION = 1;
    public static final int KIND_STATE = 2;
    public static final int KIND_RESULT = 3;
    public static final int KIND_HELLO = 4;

    // Limits in characters for strings and in entries for lists; encoders cut values down to them,
    // while decoders throw IOException when a received value exceeds them.
    public static final int MAX_NAME = 64;
    public static final int MAX_PASSWORD = 64;
    public static final int MAX_PERMISSION = 128;
    public static final int MAX_PERMISSIONS = 32;
    public static final int MAX_MEMBERS = 512;
    public static final int MAX_BROWSE = 100;
    public static final int MAX_MESSAGE = 1024;

    public static final int MAX_SERVERBOUND = 32_766;

    private GroupsProtocol() {
    }

    // Field order must match readAction exactly. The type goes out as its enum ordinal in one
    // byte, so reordering GroupsAction.Type constants changes what payloads mean. The ids, name,
    // password and permissions may be null, each carried behind a presence boolean.
    public static byte[] encode(GroupsAction action) {
        return write(KIND_ACTION, out -> {
            out.writeInt(action.requestId);
            out.writeByte(action.type.ordinal());
            writeUuid(out, action.groupId);
            writeUuid(out, action.playerId);
            writeString(out, action.name, MAX_NAME);
            writeString(out, action.password, MAX_PASSWORD);
            out.writeBoolean(action.clearPassword);
            // 0 = unchanged, 1 = false, 2 = true
            out.writeByte(action.persistent == null ? 0 : action.persistent ? 2 : 1);
            writeStrings(out, action.permissions, MAX_PERMISSIONS, MAX_PERMISSION);
        });
    }

    // Must stay in step with readState. The current group's id is written as two raw longs with no
    // presence flag, so it cannot be null, while ownerId goes through writeUuid and may be.
    // members and banned must be non-null because writeMembers calls size() on them.
    public static byte[] encode(GroupsState state) {
        return write(KIND_STATE, out -> {
            out.writeInt(state.capabilities);
            out.writeShort(state.nameMin);
            out.writeShort(state.nameMax);

            GroupsState.CurrentGroup current = state.current;
            // False means there is no current group and none of its fields follow.
            out.writeBoolean(current != null);
            if (current != null) {
                out.writeLong(current.id.getMostSignificantBits());
                out.writeLong(current.id.getLeastSignificantBits());
                writeString(out, current.name, MAX_NAME);
                writeUuid(out, current.ownerId);
                writeString(out, current.ownerName, MAX_NAME);
                out.writeBoolean(current.hasPassword);
                out.writeBoolean(current.persistent);
                writeStrings(out, current.permissions, MAX_PERMISSIONS, MAX_PERMISSION);
                writeMembers(out, current.members);
                writeMembers(out, current.banned);
                out.writeInt(current.capabilities);
            }

            // At most MAX_BROWSE entries are sent, so 150 entries go out as 100; browseTotal is
            // written separately and is not capped.
            int count = Math.min(state.browse.size(), MAX_BROWSE);
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                GroupsState.BrowseEntry entry = state.browse.get(i);
                out.writeLong(entry.id.getMostSignificantBits());
                out.writeLong(entry.id.getLeastSignificantBits());
                writeString(out, entry.name, MAX_NAME);
                writeString(out, entry.ownerName, MAX_NAME);
                // writeShort keeps only the low 16 bits, so without the clamp 70000 would arrive
                // as 4464; clamped, it arrives as 65535.
                out.writeShort(Math.min(entry.online, 0xFFFF));
                out.writeShort(Math.min(entry.members, 0xFFFF));
                // Three booleans packed into one byte: bit 0 password, bit 1 persistent, bit 2
                // joinable, e.g. a persistent joinable group without a password writes 0x06.
                out.writeByte((entry.hasPassword ? 0x01 : 0)
                        | (entry.persistent ? 0x02 : 0)
                        | (entry.joinable ? 0x04 : 0));
            }
            out.writeInt(state.browseTotal);
        });
    }

    // GroupsResult's constructor keeps key and message non-null, which matches the require checks
    // in readResult.
    public static byte[] encode(GroupsResult result) {
        return write(KIND_RESULT, out -> {
            out.writeInt(result.requestId);
            out.writeBoolean(result.ok);
            writeString(out, result.key, MAX_MESSAGE);
            writeString(out, result.message, MAX_MESSAGE);
        });
    }

    // The bounds travel as 16-bit values and are read back unsigned, so only 0 to 65535
    // round-trips unchanged.
    public static byte[] encode(GroupsHello hello) {
        return write(KIND_HELLO, out -> {
            out.writeShort(hello.minProtocol);
            out.writeShort(hello.maxProtocol);
        });
    }

    // Returns a GroupsHello, GroupsAction, GroupsState or GroupsResult, or throws IOException for
    // short, malformed or oversized input, including EOFException from DataInputStream when the
    // data ends early.
    public static Object decode(byte[] data) throws IOException {
        if (data == null || data.length < 2) {
            throw new IOException("Groups payload too short");
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int versionOrHello = in.readUnsignedByte();

        int kind;
        // Hello is detected by peeking at the second byte before the general version test; the
        // kind byte is then skipped and the two bounds are read, and this branch returns before
        // the trailing-byte check.
        if (versionOrHello == VERSION && data[1] == KIND_HELLO) {
            in.readUnsignedByte();
            return new GroupsHello(in.readUnsignedShort(), in.readUnsignedShort());
        }
        if (versionOrHello != VERSION) {
            throw new IOException("Unsupported groups protocol version " + versionOrHello);
        }
        kind = in.readUnsignedByte();

        Object decoded;
        if (kind == KIND_ACTION) decoded = readAction(in);
        else if (kind == KIND_STATE) decoded = readState(in);
        else if (kind == KIND_RESULT) decoded = readResult(in);
        else throw new IOException("Unknown groups payload kind " + kind);

        // ByteArrayInputStream reports the unread remainder, so bytes after a complete body make
        // the whole payload fail rather than being ignored.
        if (in.available() != 0) {
            throw new IOException("Trailing bytes in groups payload");
        }
        return decoded;
    }

    private static GroupsAction readAction(DataInputStream in) throws IOException {
        int requestId = in.readInt();
        int typeOrdinal = in.readUnsignedByte();
        GroupsAction.Type[] types = GroupsAction.Type.values();
        // Ordinals past the end of the enum are refused here instead of failing later with an
        // array index error.
        if (typeOrdinal >= types.length) {
            throw new IOException("Unknown groups action " + typeOrdinal);
        }
        UUID groupId = readUuid(in);
        UUID playerId = readUuid(in);
        String name = readString(in, MAX_NAME);
        String password = readString(in, MAX_PASSWORD);
        boolean clearPassword = in.readBoolean();
        // 0 decodes to null, 1 to false and 2 to true; 3 and up are refused.
        int persistentFlag = in.readUnsignedByte();
        if (persistentFlag > 2) {
            throw new IOException("Invalid persistent flag");
        }
        List<String> permissions = readStrings(in, MAX_PERMISSIONS, MAX_PERMISSION);
        return new GroupsAction(
                requestId,
                types[typeOrdinal],
                groupId,
                playerId,
                name,
                password,
                clearPassword,
                persistentFlag == 0 ? null : Boolean.valueOf(persistentFlag == 2),
                permissions
        );
    }

    // Reads fields in the exact order encode(GroupsState) writes them. The current group's name
    // and each browse entry's name go through require, since their constructors reject null.
    private static GroupsState readState(DataInputStream in) throws IOException {
        int capabilities = in.readInt();
        int nameMin = in.readUnsignedShort();
        int nameMax = in.readUnsignedShort();

        GroupsState.CurrentGroup current = null;
        if (in.readBoolean()) {
            UUID id = new UUID(in.readLong(), in.readLong());
            String name = require(readString(in, MAX_NAME));
            UUID ownerId = readUuid(in);
            String ownerName = readString(in, MAX_NAME);
            boolean hasPassword = in.readBoolean();
            boolean persistent = in.readBoolean();
            List<String> permissions = readStrings(in, MAX_PERMISSIONS, MAX_PERMISSION);
            List<GroupsState.Member> members = readMembers(in);
            List<GroupsState.Member> banned = readMembers(in);
            int groupCapabilities = in.readInt();
            // A null permission list on the wire becomes an empty list, because CurrentGroup
            // requires a non-null one.
            current = new GroupsState.CurrentGroup(
                    id,
                    name,
                    ownerId,
                    ownerName,
                    hasPassword,
                    persistent,
                    permissions == null ? new ArrayList<>() : permissions,
                    members,
                    banned,
                    groupCapabilities
            );
        }

        int count = in.readUnsignedShort();
        // The encoder never sends more than MAX_BROWSE entries, so a larger count marks a
        // malformed payload and is refused before any list is allocated.
        if (count > MAX_BROWSE) {
            throw new IOException("Too many groups: " + count);
        }
        List<GroupsState.BrowseEntry> browse = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UUID id = new UUID(in.readLong(), in.readLong());
            String name = require(readString(in, MAX_NAME));
            String ownerName = readString(in, MAX_NAME);
            int online = in.readUnsignedShort();
            int members = in.readUnsignedShort();
            int flags = in.readUnsignedByte();
            browse.add(new GroupsState.BrowseEntry(
                    id,
                    name,
                    ownerName,
                    online,
                    members,
                    (flags & 0x01) != 0,
                    (flags & 0x02) != 0,
                    (flags & 0x04) != 0
            ));
        }

        int browseTotal = in.readInt();
        // The total is raised to at least the number of entries received, e.g. a total of 3 with 5
        // entries yields 5.
        return new GroupsState(capabilities, nameMin, nameMax, current, browse, Math.max(browseTotal, count));
    }

    private static GroupsResult readResult(DataInputStream in) throws IOException {
        int requestId = in.readInt();
        boolean ok = in.readBoolean();
        String key = require(readString(in, MAX_MESSAGE));
        String message = require(readString(in, MAX_MESSAGE));
        return new GroupsResult(requestId, ok, key, message);
    }

    @NestHost(GroupsProtocol.class)
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    // Writes byte 1 for hello and VERSION for other kinds, which is the same value while VERSION
    // is 1, then the kind, then the body. Any IOException from the body is rethrown unchecked, so
    // the encode methods need no throws clause.
    private static byte[] write(int kind, Body body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(kind == KIND_HELLO ? 1 : VERSION);
            out.writeByte(kind);
            body.write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // A boolean presence flag comes before the 16 bytes, so a null id costs one byte and readUuid
    // returns it as null.
    private static void writeUuid(
            DataOutputStream out,
            UUID id
    ) throws IOException {
        out.writeBoolean(id != null);
        if (id != null) {
            out.writeLong(id.getMostSignificantBits());
            out.writeLong(id.getLeastSignificantBits());
        }
    }

    private static UUID readUuid(DataInputStream in) throws IOException {
        return in.readBoolean() ? new UUID(in.readLong(), in.readLong()) : null;
    }

    // Null is sent as a false flag alone. Otherwise the value is cut to max characters, so a
    // 70-character name becomes its first 64; writeUTF's two-byte length easily holds the limits
    // used here.
    private static void writeString(
            DataOutputStream out,
            String value,
            int max
    ) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value.length() > max ? value.substring(0, max) : value);
        }
    }

    // Mirror of writeString, except that an over-long string is refused rather than trimmed.
    private static String readString(
            DataInputStream in,
            int max
    ) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        String value = in.readUTF();
        if (value.length() > max) {
            throw new IOException("String too long: " + value.length());
        }
        return value;
    }

    // The count goes out as a single byte, which holds any count the shown callers allow, since
    // they pass 32. Elements must be non-null because truncate calls length() on them.
    private static void writeStrings(
            DataOutputStream out,
            List<String> values,
            int maxCount,
            int max
    ) throws IOException {
        out.writeBoolean(values != null);
        if (values == null) {
            return;
        }
        int count = Math.min(values.size(), maxCount);
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            out.writeUTF(truncate(values.get(i), max));
        }
    }

    // Unlike readString, elements carry no presence flag, so a list can only be null as a whole.
    private static List<String> readStrings(
            DataInputStream in,
            int maxCount,
            int max
    ) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        int count = in.readUnsignedByte();
        if (count > maxCount) {
            throw new IOException("Too many strings: " + count);
        }
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String value = in.readUTF();
            if (value.length() > max) {
                throw new IOException("String too long: " + value.length());
            }
            values.add(value);
        }
        return values;
    }

    // Writes a 16-bit count capped at MAX_MEMBERS, then for each member its id as two longs, its
    // name cut to MAX_NAME and its online flag; the list itself must not be null.
    private static void writeMembers(
            DataOutputStream out,
            List<GroupsState.Member> members
    ) throws IOException {
        int count = Math.min(members.size(), MAX_MEMBERS);
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            GroupsState.Member member = members.get(i);
            out.writeLong(member.id.getMostSignificantBits());
            out.writeLong(member.id.getLeastSignificantBits());
            out.writeUTF(truncate(member.name, MAX_NAME));
            out.writeBoolean(member.online);
        }
    }

    // Counts above MAX_MEMBERS are refused before allocation. The online flag is read inside the
    // constructor call, after the name, which matches the write order.
    private static List<GroupsState.Member> readMembers(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        if (count > MAX_MEMBERS) {
            throw new IOException("Too many members: " + count);
        }
        List<GroupsState.Member> members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UUID id = new UUID(in.readLong(), in.readLong());
            String name = in.readUTF();
            if (name.length() > MAX_NAME) {
                throw new IOException("Name too long");
            }
            members.add(new GroupsState.Member(id, name, in.readBoolean()));
        }
        return members;
    }

    private static String truncate(String value, int max) {
        return value.length() > max ? value.substring(0, max) : value;
    }

    // Used where the target constructor would throw NullPointerException on null, so a missing
    // field surfaces as an IOException from decode.
    private static String require(String value) throws IOException {
        if (value == null) {
            throw new EOFException("Missing required string");
        }
        return value;
    }
}
